/*
 * Handles the purchase dialog's negative button by starting a review of the module under the DEMO
 * license and then dismissing the dialog, with no network check first.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

class DialogDemoClickListener implements View.OnClickListener {
    private final String category;
    private final String module;
    private final String categoryId;
    private final String moduleId;
    private final DialogInterface dialog;
    final PurchaseDialogShowListener owner;

    /**
     * category and module go to startReview together with the ids, while the ads and full
     * listeners receive the ids alone.
     */
    DialogDemoClickListener(PurchaseDialogShowListener owner, String category, String module, String categoryId,
                            String moduleId, DialogInterface dialog) {
        this.owner = owner;
        this.category = category;
        this.module = module;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.activity.startReview(category, module, categoryId, moduleId, LicenseType.DEMO);
        dialog.dismiss();
    }
}
