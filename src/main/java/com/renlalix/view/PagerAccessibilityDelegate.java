/*
 * Exposes a ViewPager to accessibility services by reading its adapter and currentItem fields
 * directly, keeping no state of its own. The pager counts as scrollable when its adapter reports
 * more than one page. Forward and backward actions are offered and performed only when
 * canScrollHorizontally allows that direction, and each moves currentItem by one. Scroll events
 * also carry the adapter's item count and the current item.
 */
package com.renlalix.view;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {

	final ViewPager pager;

	PagerAccessibilityDelegate(ViewPager pager) {
		this.pager = pager;
	}

	/**
	 * True only when an adapter is set and its getCount() exceeds 1. A null adapter gives false.
	 */
	private boolean hasMultiplePages() {
		return pager.adapter != null && pager.adapter.getCount() > 1;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(ViewPager.class.getName());
		info.setScrollable(hasMultiplePages());
		if (pager.canScrollHorizontally(1)) {
			info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
		}
		if (pager.canScrollHorizontally(-1)) {
			info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
		}
	}

	@Override
	public boolean performAccessibilityAction(View host, int action, Bundle args) {
		// The base delegate gets the first chance at every action, so only actions it leaves
		// unhandled reach the scroll cases below.
		if (super.performAccessibilityAction(host, action, args)) {
			return true;
		}

		switch (action) {
			case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
				if (pager.canScrollHorizontally(1)) {
					pager.setCurrentItem(pager.currentItem + 1);
					return true;
				}
			}
			// Reached when scrolling forward is impossible, so this case returns false rather than
			// falling into the backward case.
			return false;
			case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
				if (pager.canScrollHorizontally(-1)) {
					pager.setCurrentItem(pager.currentItem - 1);
					return true;
				}
			}
			return false;
		}

		return false;
	}

	@Override
	public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(ViewPager.class.getName());
		final AccessibilityRecordCompat recordCompat = AccessibilityEventCompat.asRecord(event);
		recordCompat.setScrollable(hasMultiplePages());
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED
				&& pager.adapter != null) {
			recordCompat.setItemCount(pager.adapter.getCount());
			// From and to index are both currentItem; for example, a count of 5 at item 2 gives
			// item count 5, from 2 and to 2.
			recordCompat.setFromIndex(pager.currentItem);
			recordCompat.setToIndex(pager.currentItem);
		}
	}

}
