/*
 * Dialog button listener with an empty click handler; it only keeps a reference to the main
 * activity.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
