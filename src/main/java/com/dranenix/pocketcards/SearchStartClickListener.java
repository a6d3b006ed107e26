/*
 * Validates a search request from the dialog and opens ReviewSearchActivity for it. A module must
 * be checked in the list and the search text must not be blank, then matching rows are counted
 * across six fields of that module. Each failed check shows a toast and leaves the dialog open,
 * while a search with matches starts the activity and dismisses the dialog.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.data.ModuleCategory;
import com.dranenix.pocketcards.review.ReviewSearchActivity;

import java.util.List;

class SearchStartClickListener implements View.OnClickListener {
    private final ListView listView;
    private final List items;
    private final DialogInterface dialog;
    private final ModuleCategory category;
    final SearchDialogShowListener parent;
    private final EditText searchInput;

    SearchStartClickListener(SearchDialogShowListener parent, ListView listView, List items, ModuleCategory category, EditText searchInput, DialogInterface dialog) {
        this.parent = parent;
        this.listView = listView;
        this.items = items;
        this.category = category;
        this.searchInput = searchInput;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // INVALID_POSITION means no row is checked; otherwise the checked position indexes items
        // directly, so items must follow the list's row order.
        if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION) {
            Toast.makeText(parent.activity.appContext, parent.activity.appContext.getResources().getString(R.string.search_choose_module), Toast.LENGTH_SHORT).show();
        } else {
            String moduleId = ((Module) items.get(listView.getCheckedItemPosition())).moduleId;
            String categoryId = category.getCategoryId();
            String moduleName = ((Module) items.get(listView.getCheckedItemPosition())).moduleName;
            String categoryName = category.getName();
            // Text that is empty or made only of spaces is rejected; only space characters are
            // stripped, so text made of tabs passes this check.
            if (searchInput.getText() == null
                    || searchInput.getText().toString().replace(" ", "").equals("")) {
                Toast.makeText(parent.activity.appContext, parent.activity.appContext.getResources().getString(R.string.search_enter_text), Toast.LENGTH_SHORT).show();
            } else if (CardsDatabase.getInstance(parent.activity.appContext).countByColumns(
                    categoryId, moduleId, new String[]{"Field1", "Field2", "Field3", "Field4", "Field5", "Field6"}, searchInput.getText().toString()) == 0) {
                // Reached when countByColumns finds no rows of this module for the search text
                // across columns Field1 to Field6.
                Toast.makeText(parent.activity.appContext, parent.activity.appContext.getResources().getString(R.string.search_no_results), Toast.LENGTH_SHORT).show();
            } else {
                // The module's licence code travels with the ids, names and search text; the
                // result returns to MainActivity under request code 3.
                LicenseType moduleType = CardsDatabase.getInstance(parent.activity.appContext).getModule(categoryId, moduleId).type;
                Intent searchIntent = new Intent(parent.activity.appContext, ReviewSearchActivity.class);
                searchIntent.putExtra("categoryId", categoryId);
                searchIntent.putExtra("moduleId", moduleId);
                searchIntent.putExtra("category", categoryName);
                searchIntent.putExtra("module", moduleName);
                searchIntent.putExtra("search", searchInput.getText().toString());
                searchIntent.putExtra("module_type", moduleType.code);
                parent.activity.startActivityForResult(searchIntent, 3);
                // Only this branch dismisses, so after any error toast above the dialog stays up
                // for another try.
                dialog.dismiss();
            }
        }
    }
}
