/*
 * Shows how a SlidingTray is built and dragged, and provides the helpers SlidingTrayTest uses.
 * showTray places a top-oriented tray on a fresh activity, with a 60-pixel handle as the first
 * child and a row of two buttons as the content. drag feeds the tray a complete touch gesture, and
 * settle lets the open or close animation end. The handle's top shows where the tray is: 0 when
 * closed, and the tray height minus the handle height when open.
 */
package com.evlalio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example: a tray hanging from the top of a screen, with a handle and two buttons, dragged open
 * and closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTrayExampleTest {
	/**
	 * When the tray is open, the handle's top sits at the tray height minus this value.
	 */
	static final int HANDLE_HEIGHT = 60;

	/** A screen whose tray drops down from the top edge: the handle first, then the content. */
	static SlidingTray showTray() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SlidingTray tray = new SlidingTray(activity, null);
		tray.setOrientation(SlidingTray.ORIENTATION_TOP);
		tray.addView(new ImageView(activity), new LayoutParams(LayoutParams.MATCH_PARENT, HANDLE_HEIGHT));
		LinearLayout buttons = new LinearLayout(activity);
		buttons.addView(new Button(activity));
		buttons.addView(new Button(activity));
		tray.addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		activity.setContentView(tray);
		settle();
		return tray;
	}

	/** Moves a finger on the view from one height to another in the given time, in ten steps. */
	static void drag(View view, float fromY, float toY, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		// Time and position advance evenly: with fromY 30, toY 270 and 1000 ms, step 3 comes at
		// 300 ms and y 102.
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis * step / 10, MotionEvent.ACTION_MOVE,
					10, fromY + (toY - fromY) * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** Lets the tray's animation run to its end. */
	static void settle() {
		// A fixed 3 s idle, after which every test makes its checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void dragTheTrayOpenAndClosed() {
		SlidingTray tray = showTray();
		View handle = tray.getHandle();
		assertEquals(0, handle.getTop());

		// Dragging from near the top to near the bottom over one second opens the tray and leaves
		// the handle at the bottom edge.
		drag(tray, 30, tray.getHeight() - 30, 1000);
		settle();
		assertTrue(tray.isTrayOpen());
		assertEquals(tray.getHeight() - HANDLE_HEIGHT, handle.getTop());

		// The drag back starts 30 pixels into the handle, which now sits at the bottom.
		drag(tray, handle.getTop() + 30, 30, 1000);
		settle();
		assertFalse(tray.isTrayOpen());
		assertEquals(0, handle.getTop());
	}
}
