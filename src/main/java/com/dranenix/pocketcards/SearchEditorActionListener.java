/*
 * Hides the soft keyboard and clears focus from the text field when the user presses Done or
 * Enter, reporting the action as handled.
 */
package com.dranenix.pocketcards;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final MainActivity activity;

    SearchEditorActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Enter counts only on its key-down event and only when an event is supplied;
        // IME_ACTION_DONE counts with or without one.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
            handled = true;
        }
        return handled;
    }
}
