/*
 * Checks two AppPreferences behaviours under Robolectric. Review settings are stored per category
 * id and module id, and a push registration id is returned only for the app version it was stored
 * under.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dranenix.pocketcards.review.ReviewSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before getInstance, so each test works with the instance made after
        // that reset.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
    }

    @Test
    public void reviewStateIsKeptPerModule() {
        ReviewSettings fresh = prefs.getReviewState("1", "words");
        assertEquals(0, fresh.getStart());
        assertEquals(10, fresh.getSize());
        assertTrue(fresh.isFrontView() && fresh.isShowingFront() && fresh.isAutoReview());

        // The constructor's first and third values come back as first 20 and saved index 3, and
        // its three flags as false, true and false.
        prefs.saveReviewState("1", "words", new ReviewSettings(20, 10, 3, false, true, false));
        ReviewSettings saved = prefs.getReviewState("1", "words");
        assertEquals(20, saved.getFirst());
        assertEquals(3, saved.getSavedIndex());
        assertFalse(saved.isSideEnabled());
        assertTrue(saved.isFrontFaced());
        assertFalse(saved.isSortEnabled());
        // Same category id with another module still gives the default position 0.
        assertEquals(0, prefs.getReviewState("1", "colours").getPosition());
    }

    @Test
    public void pushRegistrationIsDroppedWhenTheAppVersionChanges() {
        prefs.setGcmRegistrationId("reg-1");
        assertEquals("reg-1", prefs.getGcmRegistrationId());
        // versionCode is changed in the shadow package info after the id was stored, and the
        // getter then returns null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertNull(prefs.getGcmRegistrationId());
    }
}
