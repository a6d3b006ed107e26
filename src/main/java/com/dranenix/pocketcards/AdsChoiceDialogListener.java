/*
 * Holds one module's ids and names and, once the dialog is shown, sets click handlers on its
 * positive and negative buttons. Both handlers call back into MainActivity; only the negative one
 * closes the dialog.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;

/**
 * Shop dialog of a module held with ads: Buy opens the purchase and leaves the dialog open,
 * "watch with ads" starts the review under the ads license and dismisses it.
 */
class AdsChoiceDialogListener implements DialogInterface.OnShowListener {

    private final String categoryId;
    private final String moduleId;
    /**
     * The names are passed only to startReview; openModuleById takes just the two ids.
     */
    private final String category;
    private final String module;

    final MainActivity activity;

    AdsChoiceDialogListener(MainActivity activity, String categoryId, String moduleId, String category, String module) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.category = category;
        this.module = module;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Buttons are looked up on activity.dialog while the negative handler dismisses the dialog
        // passed in, so both must be the same dialog.
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openModuleById(categoryId, moduleId, LicenseType.FULL);
            }
        });
        activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startReview(category, module, categoryId, moduleId, LicenseType.ADS);
                dialog.dismiss();
            }
        });
    }
}
