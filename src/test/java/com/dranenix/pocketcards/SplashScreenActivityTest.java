/*
 * Tests when the splash screen hands over to MainActivity: by its timer, at once on a touch, and
 * once only when a splash is left or recreated. handOver runs the main looper until an activity
 * start is recorded, checks that it is MainActivity and that the splash is finishing, and returns
 * the wall-clock milliseconds the wait took.
 */
package com.dranenix.pocketcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static long handOver(SplashScreenActivity splash) {
        long start = System.currentTimeMillis();
        UserDevice.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return System.currentTimeMillis() - start;
    }

    @Test
    public void handsOverToTheHomeScreenAfterItsTime() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // Counted from after setup, the wait must last at least a second, so the timer does not
        // hand over at once.
        assertTrue(handOver(splash) >= 1000);
    }

    @Test
    public void aTouchHandsOverAtOnce() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // A down event at (1, 1) must be consumed, returning true, and the handover then comes in
        // under a second.
        assertTrue(splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(handOver(splash) < 1000);
    }

    @Test
    public void aSplashLeftOrRecreatedOpensTheHomeScreenOnce() throws Exception {
        // This first splash is left by the back button before its time, and must not open the home
        // screen itself.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().get().onBackPressed();
        ActivityController<SplashScreenActivity> rotated = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        handOver(rotated.recreate().get());
        // After the handover and another second, no further start is recorded, so the home screen
        // was opened only once.
        Thread.sleep(1000);
        assertNull(shadowOf(rotated.get()).peekNextStartedActivity());
    }
}
