package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Negative button: starts a review under a demo license, then dismisses the dialog.
 */
class DialogDemoClickListener implements View.OnClickListener {
    private final String sku;
    private final String itemType;
    private final String demoSku;
    private final String demoType;
    private final DialogInterface dialog;
    final PurchaseDialogShowListener owner;

    DialogDemoClickListener(PurchaseDialogShowListener owner, String sku, String itemType, String demoSku,
                            String demoType, DialogInterface dialog) {
        this.owner = owner;
        this.sku = sku;
        this.itemType = itemType;
        this.demoSku = demoSku;
        this.demoType = demoType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The first pair here holds what the show listener passed as demoSku and demoType.
        owner.activity.startReview(sku, itemType, demoSku, demoType, LicenseType.DEMO);
        dialog.dismiss();
    }
}
