/*
 * On click, renames the category fragment at the pager's current raw page to "Default"; only the
 * fragment is changed here, nothing is saved.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;

class ResetCategoryNameListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ResetCategoryNameListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pagerAdapter.getFragment(activity.pager.getCurrentItem()).setCategoryName("Default");
    }
}
