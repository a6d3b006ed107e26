/*
 * Turns touches on the deferred review pager into card flips: onTouch passes each event to the
 * activity's gesture detector, and a confirmed single tap starts the flip animation on the current
 * page's card layout.
 */
package com.dranenix.pocketcards.review;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dranenix.pocketcards.R;

class DeferredGestureListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {
    final ReviewDeferredActivity activity;

    DeferredGestureListener(ReviewDeferredActivity activity) {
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
        // Taps are ignored while pagingAllowed is false, which is the case during a drag and after
        // a return button press.
        if (activity.pagingAllowed) {
            View cardView = activity.pagerAdapter.getFragment(activity.pager.getCurrentItem())
                    .getView()
                    .findViewById(R.id.cardLayout);
            cardView.startAnimation(activity.flipToMiddle);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.activity.gestureDetector.onTouchEvent(event);
    }
}
