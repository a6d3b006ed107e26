/*
 * Click handler built by DialogButtonsShowListener; it reaches the activity through that owner and
 * passes the extras bundle on unchanged.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Asks the activity to show dialog 7 with the stored extras, then dismisses the stored dialog.
 */
class FreeChoiceClickListener implements View.OnClickListener {
    private final Bundle extras;
    private final DialogInterface dialog;
    final DialogButtonsShowListener owner;

    FreeChoiceClickListener(DialogButtonsShowListener owner, Bundle extras, DialogInterface dialog) {
        this.owner = owner;
        this.extras = extras;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The new dialog is requested before the current one is dismissed.
        owner.activity.showDialog(7, extras);
        dialog.dismiss();
    }
}
