/*
 * When the search dialog appears, attaches a SearchStartClickListener to its positive button,
 * passing on the module list view, its items, the category, the search field and the dialog.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dranenix.pocketcards.data.ModuleCategory;

import java.util.List;

class SearchDialogShowListener implements DialogInterface.OnShowListener {
    private final List items;
    private final ListView listView;
    private final ModuleCategory category;
    final MainActivity activity;
    private final EditText searchInput;

    SearchDialogShowListener(MainActivity activity, ListView listView, List items, ModuleCategory category, EditText searchInput) {
        this.activity = activity;
        this.listView = listView;
        this.items = items;
        this.category = category;
        this.searchInput = searchInput;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button is read from the activity's dialog, not from the parameter.
        Button positiveButton = this.activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // This listener replaces the button's own handling, so the dialog stays open until
        // SearchStartClickListener dismisses it.
        positiveButton.setOnClickListener(new SearchStartClickListener(this, listView, items, category, searchInput, dialog));
    }
}
