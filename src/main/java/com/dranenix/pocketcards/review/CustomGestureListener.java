/*
 * Serves as both the touch listener and the gesture callback of the custom review screen. onTouch
 * clears the direction lock on ACTION_UP or ACTION_CANCEL, then hands each event to the activity's
 * gestureDetector, which calls back into onScroll and onSingleTapConfirmed here. The two flags are
 * per-sequence state shared by those calls. A confirmed tap starts the flip animation on the
 * current card.
 */
package com.dranenix.pocketcards.review;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dranenix.pocketcards.R;

/**
 * Locks each touch sequence to its first scroll direction. A vertical scroll turns paging off
 * until ACTION_UP or ACTION_CANCEL. A horizontal scroll passes through.
 */
class CustomGestureListener 
extends GestureDetector.SimpleOnGestureListener 
implements View.OnTouchListener {
	final ReviewCustomActivity activity;
	
	private boolean verticalScroll = false;
	private boolean horizontalScroll = false;

	CustomGestureListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		super.onDown(e);
		// Returning true from the down event makes onTouch report it handled, so the view keeps
		// delivering the rest of the sequence to the detector.
		return true;
	}

	@Override
	public boolean onFling (MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY){
			return super.onFling(e1, e2, velocityX, velocityY);
			
	}
	
	@Override
	public boolean onScroll (MotionEvent e1, MotionEvent e2, 
			float distanceX, float distanceY) {
		// Once either flag is set, later scroll events of the sequence pass to the base class
		// without re-testing direction.
		if (horizontalScroll | verticalScroll) {
			return super.onScroll(e1, e2, distanceX, distanceY);	
		} else if (Math.abs(distanceY) >= Math.abs(distanceX)){
			verticalScroll = true;
			activity.pager.setPagingEnabled(false);
			return true;
		} else {
			horizontalScroll = true;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	@Override
	public boolean onSingleTapConfirmed (MotionEvent e){
		// The flip runs only with the tray closed, paging allowed and the current item not equal
		// to the closing page index; the fragment found there is cast to ReviewCardFragment and
		// used without a null check.
		if(!activity.optionsTray.isTrayOpen() && activity.pagingAllowed &&
				activity.pager.getCurrentItem() != activity.pagerAdapter.getExtraPageIndex()){
			ReviewCardFragment frag = (ReviewCardFragment) activity.pagerAdapter.getFragment(
					activity.pager.getCurrentItem());
			frag.getCardView().findViewById(R.id.cardLayout).startAnimation(
					activity.flipToMiddle);
		}
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e){
		switch (e.getAction()){
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			horizontalScroll = false;
			verticalScroll = false;
			activity.pager.setPagingEnabled(true);
			break;
		}
		// The flags are reset before forwarding, so an up event ends the lock even if the detector
		// ignores it.
		return activity.gestureDetector.onTouchEvent(e);
	}
}
