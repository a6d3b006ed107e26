/*
 * ViewPager tests on a 300 x 200 px pager from showPager, where page n sits at scrollX 300 * n.
 * They cover paging by drag and by setCurrentItem, and the per-direction swipe locks. They also
 * cover the order of listener callbacks during one swipe, restoring the current page from state
 * written through a real Parcel, and the accessibility event and scroll action. Swipes go through
 * ViewLibraryExampleTest.swipe, which settles the pager before the current item is checked.
 */
package com.renlalix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerTest {
	final ViewLibraryExampleTest screen = new ViewLibraryExampleTest();

	static void assertSwipe(ViewPager pager, int x0, int x1, int item) {
		ViewLibraryExampleTest.swipe(pager, x0, x1);
		assertEquals(item, pager.getCurrentItem());
	}

	@Test
	public void pagesByDragAndBySetCurrentItem() {
		final ViewPager pager = screen.showPager(4);
		assertSwipe(pager, 250, 50, 1);
		// Page 1 of a 300 px wide pager starts at scrollX 300.
		assertEquals(300, pager.getScrollX());

		assertSwipe(pager, 50, 250, 0);

		// A smooth move needs settle() before it reaches item 3 at 900. The jump to item 2 without
		// smoothing is at 600 at once.
		pager.setCurrentItem(3);
		ViewLibraryExampleTest.settle(pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(900, pager.getScrollX());
		pager.setCurrentItem(2, false);
		assertEquals(600, pager.getScrollX());
	}

	@Test
	public void eachSwipeLockRefusesItsDirectionOnly() {
		final ViewPager pager = screen.showPager(3);
		pager.setCurrentItem(1, false);

		// With setSwipeableRight(false), the swipe from 250 to 50 leaves item 1 at scrollX 300,
		// while the swipe from 50 to 250 still reaches item 0.
		pager.setSwipeableRight(false);
		assertSwipe(pager, 250, 50, 1);
		assertEquals(300, pager.getScrollX());
		assertSwipe(pager, 50, 250, 0);

		pager.setSwipeableRight(true);
		// With setSwipeableLeft(false) instead, 50 to 250 is refused and 250 to 50 still moves
		// from 1 to 2.
		pager.setSwipeableLeft(false);
		pager.setCurrentItem(1, false);
		assertSwipe(pager, 50, 250, 1);
		assertSwipe(pager, 250, 50, 2);

		// Code still moves the pager while both directions are locked.
		pager.setSwipeableRight(false);
		pager.setCurrentItem(0, false);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void listenerHearsScrollStatesSelectionAndOffsets() {
		final ViewPager pager = screen.showPager(3);
		final List<String> heard = new ArrayList<String>();
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// A run of onPageScrolled calls is recorded once, with the position of its first
				// call, so the expected list doesn't depend on how many frames the scroll takes.
				if (heard.isEmpty() || !heard.get(heard.size() - 1).startsWith("scrolled")) {
					heard.add("scrolled " + position);
				}
				// Every offset reported must lie in [0, 1).
				assertTrue(positionOffset >= 0 && positionOffset < 1);
			}

			@Override
			public void onPageSelected(int position) {
				heard.add("selected " + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				heard.add("state " + state);
			}
		});
		ViewLibraryExampleTest.swipe(pager, 250, 50);
		// The expected order is: state 1 before any scroll, scroll reports from position 0 during
		// the drag, state 2 on release, selection of page 1, scroll reports from position 1, and
		// state 0 last.
		assertEquals("[state 1, scrolled 0, state 2, selected 1, scrolled 1, state 0]", heard.toString());
	}

	@Test
	public void restoresItsPageThroughAParcel() {
		final ViewPager pager = screen.showPager(5);
		pager.setCurrentItem(3, false);
		final Parcel parcel = Parcel.obtain();
		// The state goes through a real Parcel and is read back with ViewPager's class loader, as
		// a saved instance state would be.
		parcel.writeParcelable(pager.onSaveInstanceState(), 0);
		parcel.setDataPosition(0);
		final Parcelable state = parcel.readParcelable(ViewPager.class.getClassLoader());
		parcel.recycle();

		final ViewPager restored = new ViewPager(screen.activity);
		// The state is restored before any adapter is set, so the saved page must be applied when
		// the five-page adapter arrives.
		restored.onRestoreInstanceState(state);
		restored.setAdapter(new ViewLibraryExampleTest.TextPages(5));
		assertEquals(3, restored.getCurrentItem());
	}

	@Test
	public void accessibilityDescribesAndScrollsThePager() {
		final ViewPager pager = screen.showPager(3);
		final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
		pager.onInitializeAccessibilityEvent(event);
		assertTrue(event.isScrollable());
		// The item count matches the three pages.
		assertEquals(3, event.getItemCount());

		// The scroll-forward action must report that it was handled and move from page 0 to page
		// 1.
		assertTrue(pager.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
		assertEquals(1, pager.getCurrentItem());
	}
}
