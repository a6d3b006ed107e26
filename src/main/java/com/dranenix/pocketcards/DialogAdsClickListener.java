/*
 * Handles a click on the purchase dialog's neutral button, which PurchaseDialogShowListener
 * attaches, by unlocking the module under the ADS license when the device is online.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

class DialogAdsClickListener implements View.OnClickListener {
    private final String categoryId;
    private final String moduleId;
    private final DialogInterface dialog;
    final PurchaseDialogShowListener owner;

    DialogAdsClickListener(PurchaseDialogShowListener owner, String categoryId, String moduleId, DialogInterface dialog) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Offline, only the network notice is shown and the dialog stays open; it is dismissed
        // only after unlockModule has been called.
        if (!owner.activity.isOnline())
            owner.activity.showNetworkUnavailable();
        else {
            owner.activity.unlockModule(categoryId, moduleId, LicenseType.ADS);
            dialog.dismiss();
        }
    }
}
