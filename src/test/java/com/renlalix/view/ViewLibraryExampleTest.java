/*
 * Shared helpers for the view tests, and one example test that uses them. showPager, show (in
 * ViewButtonsTest) and the example all build a screen and then idle the main looper, because
 * layout and posted work run only when that looper is idled. touch() turns view-local points into
 * screen coordinates and sends them through the root view, so parents see each event the way a
 * window delivers it. swipe() builds a timed down, five moves and an up, then calls settle(),
 * which moves the clock and takes the pager's scroll to its end. attrs() resolves attribute names
 * to resource ids the way an inflated layout would.
 */
package com.renlalix.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Example of the view library on one screen: a ViewPager over a plain PagerAdapter, a
 * TextImageButton and a TextSwitchButton. It pages, taps and switches as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewLibraryExampleTest {

	/** Pages that are plain TextViews, as many as asked for. */
	static class TextPages extends PagerAdapter {
		final int count;

		TextPages(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final TextView page = new TextView(container.getContext());
			page.setText("Page " + position);
			// The page is added to the container before it is returned, and destroyItem removes
			// that same object.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Each instance has its own activity. Other test classes make an instance of this class to get
	 * one.
	 */
	final Activity activity = Robolectric.setupActivity(Activity.class);

	/** A pager of the given page count, 300 x 200 px, laid out on the activity's screen. */
	ViewPager showPager(int pages) {
		final ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new TextPages(pages));
		final LinearLayout screen = new LinearLayout(activity);
		screen.addView(pager, new LinearLayout.LayoutParams(300, 200));
		activity.setContentView(screen);
		idle();
		return pager;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a settling pager run its scroll to the end. */
	static void settle(ViewPager pager) {
		// The second of clock time lets a smooth scroll run out. computeScroll is then called by
		// hand to take the scroller's final position. The second call and the further 100 ms let
		// the work that follows a finished scroll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * A finger moving across the pager from x0 to x1 at mid height in five steps, then lifted;
	 * the pager then settles.
	 */
	static void swipe(ViewPager view, int x0, int x1) {
		// All events share the down time. The moves come 40 ms apart, and the up comes at 240 ms,
		// 40 ms after the last move.
		final long down = SystemClock.uptimeMillis();
		final float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Each move covers a fifth of the way. From 250 to 50 the moves fall at 210, 170, 130,
			// 90 and 50.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x1, y, 0));
		settle(view);
	}

	/** A touch event at a point of the view, in screen coordinates as a window delivers it. */
	static boolean touch(View view, int action, float x, float y) {
		// Adding the view's screen position means the root view's hit test routes the event back
		// to this view at the local point (x, y).
		final int[] at = new int[2];
		view.getLocationOnScreen(at);
		final long now = SystemClock.uptimeMillis();
		return view.getRootView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
	}

	/** Attributes as a layout would give them. */
	AttributeSet attrs(String... nameValues) {
		final org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		for (int i = 0; i < nameValues.length; i += 2) {
			// Names with the "android:" prefix lose its 8 characters and are looked up in the
			// platform package; other names are looked up in the application's package. Arguments
			// must come in name-value pairs, because an odd count reads past the end of the array.
			builder.addAttribute(nameValues[i].startsWith("android:")
					? activity.getResources().getIdentifier(nameValues[i].substring(8), "attr", "android")
					: activity.getResources().getIdentifier(nameValues[i], "attr", activity.getPackageName()),
					nameValues[i + 1]);
		}
		return builder.build();
	}

	@Test
	public void pagesTapsAndSwitches() {
		final ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new TextPages(3));
		// customTypeface names a font file path.
		final TextImageButton button = new TextImageButton(activity, attrs("android:layout_width", "100px",
				"android:layout_height", "50px", "android:textSize", "12px", "android:text", "@string/app_name",
				"customTypeface", "fonts/DejaVuSans.ttf", "textColorP", "#ff0000", "textColorU", "#0000ff"));
		final TextSwitchButton switchButton = new TextSwitchButton(activity, attrs("android:layout_width", "100px",
				"android:layout_height", "50px", "android:textSize", "12px"));
		switchButton.setTextLeft("Front");
		switchButton.setTextRight("Back");

		final LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(pager, new LinearLayout.LayoutParams(300, 200));
		screen.addView(button, new LinearLayout.LayoutParams(100, 50));
		screen.addView(switchButton, new LinearLayout.LayoutParams(100, 50));
		activity.setContentView(screen);
		idle();

		// Page on by a swipe to the left, then back by code.
		swipe(pager, 250, 50);
		// A drag of 200 px to the left on a 300 px wide pager moves it to page 1.
		assertEquals(1, pager.getCurrentItem());
		// Passing false jumps without a smooth scroll, so the item changes with no settle.
		pager.setCurrentItem(0, false);
		assertEquals(0, pager.getCurrentItem());

		// Press shows the pressed colour; release inside clicks.
		final int[] clicks = { 0 };
		button.setOnClickListener(v -> clicks[0]++);
		touch(button, MotionEvent.ACTION_DOWN, 50, 25);
		assertEquals(Color.RED, button.textView.getCurrentTextColor());
		touch(button, MotionEvent.ACTION_UP, 50, 25);
		// After the release the text is back to textColorU's blue.
		assertEquals(Color.BLUE, button.textView.getCurrentTextColor());
		assertEquals(1, clicks[0]);

		// A touch on the right half selects the right side.
		touch(switchButton, MotionEvent.ACTION_DOWN, 80, 25);
		assertEquals(TextSwitchSide.RIGHT, switchButton.getSidePressed());
	}
}
