/*
 * Turns touch-downs on a SwitchButton into a left or right selection, updating leftSelected,
 * calling setLeftSelected and notifying any pressStateListener only when the side changes.
 */
package com.renlalix.view;

import android.view.MotionEvent;
import android.view.View;

class SwitchButtonTouchListener implements View.OnTouchListener {

	final SwitchButton button;

	SwitchButtonTouchListener(SwitchButton button) {
		this.button = button;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Integer halving puts the midpoint on the left: a 101-pixel button gives 50, so x =
			// 50.0 still selects left.
			if (event.getX() <= (button.getWidth() / 2)) {
				if (!button.leftSelected) {
					button.leftSelected = true;
					button.setLeftSelected(button.leftSelected);
					if (button.pressStateListener != null) {
						button.pressStateListener
								.onStateChanged(button.leftSelected);
					}
				}
			} else {
				if (button.leftSelected) {
					button.leftSelected = false;
					button.setLeftSelected(button.leftSelected);
					if (button.pressStateListener != null) {
						button.pressStateListener
								.onStateChanged(button.leftSelected);
					}
				}
			}
			// Every ACTION_DOWN is consumed even when the side does not change; other actions
			// return false.
			handled = true;
		}
			break;
		}
		return handled;
	}

}
