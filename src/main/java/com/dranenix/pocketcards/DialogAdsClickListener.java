package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Neutral button: unlocks the module under an ads license.
 */
class DialogAdsClickListener implements View.OnClickListener {
    private final String sku;
    private final String itemType;
    private final DialogInterface dialog;
    final PurchaseDialogShowListener owner;

    DialogAdsClickListener(PurchaseDialogShowListener owner, String sku, String itemType, DialogInterface dialog) {
        this.owner = owner;
        this.sku = sku;
        this.itemType = itemType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Offline clicks only show a notice; the dialog stays open and nothing is unlocked.
        if (!owner.activity.isOnline())
            owner.activity.showNetworkUnavailable();
        else {
            owner.activity.unlockModule(sku, itemType, LicenseType.ADS);
            dialog.dismiss();
        }
    }
}
