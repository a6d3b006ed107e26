/*
 * Turns touch-downs on a TextSwitchButton into a side selection through selectSide, notifying any
 * pressStateListener with true for left or false for right only when the side changes.
 */
package com.renlalix.view;

import android.view.MotionEvent;
import android.view.View;

class TextSwitchButtonTouchListener implements View.OnTouchListener {

	final TextSwitchButton button;

	TextSwitchButtonTouchListener(TextSwitchButton button) {
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Integer halving puts the midpoint on the left half; every ACTION_DOWN is consumed,
			// and other actions are not.
			if (event.getX() <= (button.getWidth() / 2)) {
				if (!button.leftSelected) {
					button.selectSide(true);
					if (button.pressStateListener != null) {
						button.pressStateListener
								.onSwitchStateChanged(true);
					}
				}
			} else {
				if (button.leftSelected) {
					button.selectSide(false);
					if (button.pressStateListener != null) {
						button.pressStateListener
								.onSwitchStateChanged(false);
					}
				}
			}
			handled = true;
		}
			break;
		}
		return handled;
	}

}
