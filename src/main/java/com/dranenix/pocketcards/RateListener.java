/*
 * Dialog button handler. It writes -1 as the countdown before launching the view intent, so the
 * countdown is stored even if starting the store fails.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and stops the rate prompt for good (a negative countdown).
 */
class RateListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.setAskToRateCountdown(-1);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
