/*
 * Starts a card flip when the card template is single-tapped, and passes touches to the activity's
 * gesture detector only while no flip is running.
 */
package com.dranenix.pocketcards.create;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dranenix.pocketcards.R;

/**flip card when it is tapped */
class CardFlipListener extends GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener {
	final CreateCardActivity activity;

	CardFlipListener(CreateCardActivity activity) {
		this.activity = activity;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		activity.findViewById(R.id.CardTemplate).startAnimation(
				activity.flipToMiddleAnim);
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		view.requestFocus();
        // While a flip runs, the touch is consumed here, so a tap cannot start a second flip.
        if (!activity.flipFinished) return true;
		return activity.gestureDetector.onTouchEvent(me);
	}
}
