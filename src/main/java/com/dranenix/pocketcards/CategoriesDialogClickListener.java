/*
 * Click handler that keeps a MainActivity reference and asks it for managed dialog 5 on every
 * click; the clicked view is not read.
 */
package com.dranenix.pocketcards;

import android.view.View;

/**
 * Opens the search dialog (5) for the category shown.
 */
class CategoriesDialogClickListener implements View.OnClickListener {

    final MainActivity activity;

    CategoriesDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(5);
    }
}
