/*
 * Builds an intent for CreateCardActivity that carries the name and id of the category on the
 * pager's current page.
 */
package com.dranenix.pocketcards;

import android.content.Intent;
import android.view.View;

import com.dranenix.pocketcards.create.CreateCardActivity;
import com.dranenix.pocketcards.data.ModuleCategory;

/**
 * Opens the card editor for the category shown. Its result comes back under request code 4.
 */
class CreateCardClickListener implements View.OnClickListener {

    final MainActivity activity;

    CreateCardClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // getRealPosition maps the pager's position to an index in activity.categories; the
        // element is cast to ModuleCategory, so the list must hold that type.
        ModuleCategory category = (ModuleCategory) activity.categories
                .get(activity.pagerAdapter.getRealPosition(activity.pager));

        Intent intent = new Intent(activity, CreateCardActivity.class);
        intent.putExtra("category", category.getName());
        intent.putExtra("categoryId", category.getCategoryId());
        activity.startActivityForResult(intent, 4);
    }
}
