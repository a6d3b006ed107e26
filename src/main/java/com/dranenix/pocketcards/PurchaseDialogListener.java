/*
 * When the dialog is shown, puts one UnlockClick on each button of activity.dialog; the two differ
 * only in the license type they pass to unlockModule.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Free-choice dialog (7): the positive button downloads the module with ads, the negative one its
 * demo cards. Offline, a click only shows the network notice and the dialog stays open.
 */
class PurchaseDialogListener implements DialogInterface.OnShowListener {

    private final String categoryId;
    private final String moduleId;

    final MainActivity activity;

    PurchaseDialogListener(MainActivity activity, String categoryId, String moduleId) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new UnlockClick(dialog, LicenseType.ADS));
        activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new UnlockClick(dialog, LicenseType.DEMO));
    }

    /**
     * As an inner class it reads categoryId, moduleId and activity from the enclosing listener;
     * the dialog it dismisses is the one passed to onShow.
     */
    private class UnlockClick implements View.OnClickListener {

        private final DialogInterface dialog;
        private final LicenseType type;

        UnlockClick(DialogInterface dialog, LicenseType type) {
            this.dialog = dialog;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // isOnline is checked on every click, so once the network returns a click goes through
            // without reopening the dialog.
            if (!activity.isOnline()) {
                activity.showNetworkUnavailable();
            } else {
                activity.unlockModule(categoryId, moduleId, type);
                dialog.dismiss();
            }
        }
    }
}
