package com.dranenix.pocketcards;

import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Positive button: opens the module under a full license and leaves the dialog open.
 */
class DialogFullClickListener implements View.OnClickListener {
    private final String sku;
    private final String itemType;
    final PurchaseDialogShowListener owner;

    DialogFullClickListener(PurchaseDialogShowListener owner, String sku, String itemType) {
        this.owner = owner;
        this.sku = sku;
        this.itemType = itemType;
    }

    @Override
    public void onClick(View v) {
        owner.activity.openModuleById(sku, itemType, LicenseType.FULL);
    }
}
