package com.dranenix.pocketcards.create;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** dismiss soft keyboard when done key is clicked on any editText in create activity */
class DoneEditorListener implements TextView.OnEditorActionListener {
	final CreateCardActivity activity;

	DoneEditorListener(CreateCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent event) {
		// Returning true consumes the action; other keys fall through to the default handling.
		boolean handled = false;
		// hide keyboard when done key pressed
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
						.getAction() == KeyEvent.ACTION_DOWN)) {
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(textView.getWindowToken(), 0);
			// Clearing focus as well keeps the field from reopening the keyboard.
			textView.clearFocus();

			handled = true;
		}
		return handled;
	}
}
