/*
 * Moves the category pager back by one page, animated, each time the view is clicked.
 */
package com.dranenix.pocketcards;

import android.view.View;

class PrevPageClickListener implements View.OnClickListener {

    final MainActivity activity;

    PrevPageClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1, true);
    }
}
