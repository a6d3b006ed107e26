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
        // -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. Setting listeners after show replaces
        // the dialog's default button handling.
        Button buy = this.activity.dialog.getButton(-1);
        buy.setOnClickListener(new FullPurchaseClickListener2(this, categoryId, moduleId));
        Button buy2 = this.activity.dialog.getButton(-2);
        buy2.setOnClickListener(new ShowDialogClickListener2(this, args, dialog));
    }
}
