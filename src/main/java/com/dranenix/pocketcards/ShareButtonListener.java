/*
 * Builds an ACTION_SEND intent whose text is share_text formatted with the package name, and wraps
 * it in a chooser titled share_title, so the user picks the target app each time.
 */
package com.dranenix.pocketcards;

import android.content.Intent;
import android.view.View;

/**
 * Shares a plain-text recommendation of the app through the system chooser.
 */
class ShareButtonListener implements View.OnClickListener {

    final MainActivity activity;

    ShareButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }
}
