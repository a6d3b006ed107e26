/*
 * Deletes the module picked in a dialog: finds it in the category shown by the pager, removes its
 * files if a storage location holds them, deletes it from the database, then rebuilds the pager
 * adapter from the repository so the list reflects the deletion.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dranenix.pocketcards.category.CategoryPagerAdapter;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.data.ModuleCategory;
import com.renlalix.autofit.StorageException;
import com.renlalix.autofit.StorageLocation;

import java.io.File;

class DeleteModuleListener implements DialogInterface.OnClickListener {

    private final Bundle args;
    final MainActivity activity;

    DeleteModuleListener(MainActivity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index of the module within the current category's module list, passed in the dialog's
        // arguments.
        int position = this.args.getInt("item_pos");
        int catIndex = activity.pagerAdapter.getRealPosition(activity.pager);
        ModuleCategory category = (ModuleCategory) activity.categories.get(catIndex);
        String catId = category.getCategoryId();
        String moduleId = ((Module) category.getModules().get(position)).moduleId;

        // Files are removed only when a storage location is found; a storage error is printed and
        // the database delete still runs.
        StorageLocation storageLoc = activity.storageManager.findLocation(moduleId, catId);
        if (storageLoc != null) {
            try {
                String path = catId + File.separator + moduleId;
                activity.storageManager.delete(path, storageLoc);
            } catch (StorageException ex) {
                ex.printStackTrace();
            }
        }

        CardsDatabase.getInstance(activity.appContext).deleteModule(catId, moduleId);
        int nextIndex = activity.pager.getCurrentItem();
        // The old adapter is detached before the rebuild, and the raw page read just above is
        // restored afterwards so the same category stays in view.
        activity.pager.setAdapter(null);
        activity.categories = activity.moduleRepository.getAllCategories();
        activity.pagerAdapter = new CategoryPagerAdapter(activity.getSupportFragmentManager(), activity.categories);
        activity.pager.setAdapter(activity.pagerAdapter);
        activity.pager.setCurrentItem(nextIndex);
    }
}
