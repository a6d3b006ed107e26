package com.dranenix.pocketcards;

import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Click handler that opens the module named by sku and itemType under a full license.
 */
class ShopBuyClickListener implements View.OnClickListener {
    private final String sku;
    private final String itemType;
    final DialogButtonsShowListener owner;

    ShopBuyClickListener(DialogButtonsShowListener owner, String sku, String itemType) {
        this.owner = owner;
        this.sku = sku;
        this.itemType = itemType;
    }

    @Override
    public void onClick(View v) {
        owner.activity.openModuleById(sku, itemType, LicenseType.FULL);
    }
}
