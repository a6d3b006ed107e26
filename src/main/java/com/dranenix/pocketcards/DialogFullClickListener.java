/*
 * Handles the purchase dialog's positive button by opening the module under the FULL license.
 */
package com.dranenix.pocketcards;

import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

class DialogFullClickListener implements View.OnClickListener {
    private final String categoryId;
    private final String moduleId;
    final PurchaseDialogShowListener owner;

    DialogFullClickListener(PurchaseDialogShowListener owner, String categoryId, String moduleId) {
        this.owner = owner;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
    }

    @Override
    public void onClick(View v) {
        // Unlike the other two button listeners, this one holds no dialog and does not dismiss it
        // here.
        owner.activity.openModuleById(categoryId, moduleId, LicenseType.FULL);
    }
}
