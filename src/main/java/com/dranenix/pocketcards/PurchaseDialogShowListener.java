/*
 * Wires the three buttons of the activity's purchase dialog when it is shown. Each button gets a
 * listener that holds the module ids and this owner, through which it reaches the activity.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;

class PurchaseDialogShowListener implements DialogInterface.OnShowListener {
    private final String categoryId;
    private final String moduleId;
    private final String category;
    private final String module;
    final MainActivity activity;

    PurchaseDialogShowListener(MainActivity activity, String categoryId, String moduleId, String category, String module) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.category = category;
        this.module = module;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Buttons are fetched from activity.dialog, not from the argument, so both must be the
        // same dialog; listeners set on the button views replace the default handling that would
        // dismiss it.
        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogFullClickListener(this, categoryId, moduleId));
        activity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new DialogAdsClickListener(this, categoryId, moduleId, dialog));
        activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDemoClickListener(this, category, module, categoryId, moduleId, dialog));
    }
}
