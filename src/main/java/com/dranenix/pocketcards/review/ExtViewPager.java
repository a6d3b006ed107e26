/*
 * Extends ViewPager so swiping can be switched off at once but switched back on only at the start
 * of a later gesture. While paging is off, the pager neither intercepts nor consumes touches,
 * which leaves them to its children. setPagingEnabled(true) only arms pendingTap, and the next
 * touch-down restores paging.
 */
package com.dranenix.pocketcards.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renlalix.view.ViewPager;

public class ExtViewPager extends ViewPager {
	private boolean pagingEnabled = true;
	private boolean interactionEnabled = true;
	private boolean pendingTap = false;

	public ExtViewPager(Context context) {
		super(context);
	}

	public ExtViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void togglePagingState() {
		pendingTap = false;
		pagingEnabled = !pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean modal = false;
		if (pagingEnabled) {
			modal = super.onInterceptTouchEvent(ev);
		} else {
			// Paging is re-enabled on the next touch-down after it was requested
			if (pendingTap && ev.getAction() == MotionEvent.ACTION_DOWN) {
				// The down event still goes to the superclass so it starts tracking this gesture,
				// but false is returned so the child receives the touch as well.
				togglePagingState();
				super.onInterceptTouchEvent(ev);
				modal = false;
			}
		}
		return modal;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled ? super.onTouchEvent(ev) : false;
	}

	public void setInteractionEnabled(boolean enabled) {
		this.interactionEnabled = enabled;
	}

	public void setPagingEnabled(boolean enabled) {
		if (pagingEnabled != enabled) {
			if (!enabled)
				pagingEnabled = false;
			else
				pendingTap = true;
		}
	}
}
