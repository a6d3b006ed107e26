/*
 * Moves the category pager forward by one page, animated, each time the view is clicked.
 */
package com.dranenix.pocketcards;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {

    final MainActivity activity;

    NextPageClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1, true);
    }
}
