/*
 * Clicking this button sets the ask-to-rate countdown to 14, higher than the default of 5 from
 * getAskToRateCountdown.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;

class RateDialogLaterListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RateDialogLaterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.settings.setAskToRateCountdown(14);
    }
}
