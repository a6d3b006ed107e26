/*
 * Only calls showDialog(9) on the held activity when run; whoever runs it must do so on the UI
 * thread.
 */
package com.dranenix.pocketcards;

/**
 * Shows the ask-to-rate dialog (9) on the UI thread.
 */
class ShowDialogRunnable implements Runnable {

    final MainActivity activity;

    ShowDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showDialog(9);
    }
}
