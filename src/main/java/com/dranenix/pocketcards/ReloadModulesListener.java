/*
 * Starts a new ModuleLoadTask on each click, built from the activity's current categories, which
 * reloads modules in the background and then refreshes the pager.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;

class ReloadModulesListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ReloadModulesListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new ModuleLoadTask(activity, activity.categories)).execute(new String[]{"", ""});
    }
}
