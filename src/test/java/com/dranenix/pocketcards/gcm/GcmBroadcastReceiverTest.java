/*
 * Follows a push message from arrival to effect. The receiver is registered by hand for the
 * receive action and gets an ordered broadcast, and it must start GcmIntentService. That service's
 * work is run directly, after which the posted notification and the released wake lock are
 * checked. The notification's content intent then opens the home screen, which must bring the
 * category list in the database to two.
 */
package com.dranenix.pocketcards.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dranenix.pocketcards.AppPreferences;
import com.dranenix.pocketcards.MainActivity;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.UserDevice;
import com.dranenix.pocketcards.data.CardsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Test
    public void aMessagePostsTheNewModulesNotification() throws Exception {
        UserDevice.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric registers no manifest receiver: the manifest's one is registered here.
        app.registerReceiver(new GcmBroadcastReceiver(), new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), Context.RECEIVER_EXPORTED);
        // The broadcast carries a "message" extra, and the looper is idled so the receiver has run
        // before the started service is looked up.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "new modules"), null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), work.getComponent().getClassName());
        // onHandleIntent is called directly on the created service, so the notification is posted
        // before the next line runs.
        Robolectric.buildService(GcmIntentService.class, work).create().get().onHandleIntent(work);

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // After the work is done no wake lock may still be held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(app.getString(R.string.gcm_new_modules_title), posted.extras.getString(Notification.EXTRA_TITLE));

        // A tap on it opens the home screen, which fetches the module list again.
        AppPreferences.getInstance(app).setLastRefreshTime(System.currentTimeMillis());
        // With the last refresh just set to now, the wait below checks that the intent saved in
        // the notification is what makes the home screen load the list.
        Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        // Polls until both categories are stored, since the home screen loads them in the
        // background.
        UserDevice.waitUntil(() -> CardsDatabase.getInstance(app).getAllCategories().size() == 2);
    }
}
