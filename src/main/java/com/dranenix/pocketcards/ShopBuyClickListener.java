/*
 * Click handler built by DialogButtonsShowListener. It holds one module's ids and reaches
 * MainActivity through that owner's activity field. It neither dismisses a dialog nor checks the
 * network before opening.
 */
package com.dranenix.pocketcards;

import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Click handler that opens the module named by categoryId and moduleId under a full license.
 */
class ShopBuyClickListener implements View.OnClickListener {
    private final String categoryId;
    private final String moduleId;
    final DialogButtonsShowListener owner;

    ShopBuyClickListener(DialogButtonsShowListener owner, String categoryId, String moduleId) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
    }

    @Override
    public void onClick(View v) {
        owner.activity.openModuleById(categoryId, moduleId, LicenseType.FULL);
    }
}
