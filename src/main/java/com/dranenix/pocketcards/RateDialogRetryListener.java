/*
 * Clicking this button puts the ask-to-rate countdown back to 5, the value getAskToRateCountdown
 * returns when none is stored.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;

class RateDialogRetryListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RateDialogRetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.setAskToRateCountdown(5);
    }
}
