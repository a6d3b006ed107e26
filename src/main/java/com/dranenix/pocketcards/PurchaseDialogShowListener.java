package com.dranenix.pocketcards;

import android.content.DialogInterface;

/**
 * Buttons are wired in onShow because an alert dialog's buttons exist only once it is shown.
 */
class PurchaseDialogShowListener implements DialogInterface.OnShowListener {
    private final String sku;
    private final String itemType;
    private final String demoSku;
    private final String demoType;
    final MainActivity activity;

    PurchaseDialogShowListener(MainActivity activity, String sku, String itemType, String demoSku, String demoType) {
        this.activity = activity;
        this.sku = sku;
        this.itemType = itemType;
        this.demoSku = demoSku;
        this.demoType = demoType;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Only the neutral and negative listeners receive the dialog, so the positive button never
        // dismisses it.
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogFullClickListener(this, sku, itemType));
        activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new DialogAdsClickListener(this, sku, itemType, dialog));
        // demoSku and demoType fill the listener's first pair of slots, sku and itemType its
        // second pair.
        activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDemoClickListener(this, demoSku, demoType, sku, itemType, dialog));
    }
}
