/*
 * Checks that the application's onCreate, run with a device id set on the shadowed telephony
 * service, copies that id into GoogleConfig.emptyValue and installs AppContextBase as the
 * ContextBase instance.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.evlalio.layout.ContextBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PocketcardsApplicationTest {

    @Test
    public void onCreateTakesTheDeviceIdAndSetsUpTheToolkit() {
        PocketcardsApplication app = (PocketcardsApplication) RuntimeEnvironment.getApplication();
        // TelephonyManager.getDeviceId needs READ_PHONE_STATE, so the grant comes before onCreate
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");

        app.onCreate();

        assertEquals("359881030314356", GoogleConfig.emptyValue);
        assertSame(com.evlalio.android.AppContextBase.class, ContextBase.getInstance().getClass());
    }
}
