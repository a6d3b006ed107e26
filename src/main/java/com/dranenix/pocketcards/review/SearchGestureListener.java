/*
 * Turns touches on the search result pager into card flips: while paging is allowed, each event
 * goes to the activity's gesture detector, and a confirmed single tap starts the flip animation on
 * the current page's card layout.
 */
package com.dranenix.pocketcards.review;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dranenix.pocketcards.R;

class SearchGestureListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {
    final ReviewSearchActivity activity;

    SearchGestureListener(ReviewSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        super.onDown(e);
        // Returning true from onDown claims the gesture, which the detector needs before it can
        // report a confirmed single tap.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        View cardView = activity.pagerAdapter.getFragment(activity.pager.getCurrentItem())
                .getView()
                .findViewById(R.id.cardLayout);
        cardView.startAnimation(activity.flipToMiddle);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!activity.pagingAllowed) {
            // When paging is not allowed the event is consumed without reaching the detector, so
            // no tap, and therefore no flip, is recognised.
            return true;
        } else {
            return this.activity.gestureDetector.onTouchEvent(event);
        }
    }
}
