/*
 * Keeps the activity and asks it for managed dialog 8 on each click, ignoring the clicked view.
 */
package com.dranenix.pocketcards;

import android.view.View;

/**
 * Opens the help dialog (8).
 */
class ShowDialogClickListener implements View.OnClickListener {

    final MainActivity activity;

    ShowDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(8);
    }
}
