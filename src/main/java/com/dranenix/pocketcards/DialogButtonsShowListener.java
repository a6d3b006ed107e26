/*
 * Once the activity's dialog is shown, wires its positive button to a ShopBuyClickListener for the
 * given category and module, and its negative button to a FreeChoiceClickListener given the
 * arguments and the dialog.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

class DialogButtonsShowListener implements DialogInterface.OnShowListener {

    private final String moduleId;
    private final String categoryId;
    private final Bundle args;
    final MainActivity activity;

    DialogButtonsShowListener(MainActivity activity, String categoryId, String moduleId, Bundle args) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
        this.args = args;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Setting listeners after show replaces the dialog's default button handling.
        Button buy = this.activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buy.setOnClickListener(new ShopBuyClickListener(this, categoryId, moduleId));
        Button free = this.activity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Both buttons are read from activity.dialog, so that field must hold the dialog being
        // shown when this runs.
        free.setOnClickListener(new FreeChoiceClickListener(this, args, dialog));
    }
}
