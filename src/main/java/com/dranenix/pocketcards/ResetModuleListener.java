/*
 * Resets the module picked in a dialog: clears its database rows, drops a non-FULL licence back to
 * INACTIVE, removes its stored files except entries named "av", and rebuilds the category pager so
 * the list shows the new state.
 */
package com.dranenix.pocketcards;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dranenix.pocketcards.category.CategoryPagerAdapter;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.data.ModuleCategory;
import com.renlalix.autofit.StorageException;
import com.renlalix.autofit.StorageLocation;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

class ResetModuleListener implements DialogInterface.OnClickListener {

    private final Bundle args;
    final MainActivity activity;

    ResetModuleListener(MainActivity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // item_pos indexes the modules of the category at the pager's real position, the same
        // lookup DeleteModuleListener does.
        int position = this.args.getInt("item_pos");
        int catIndex = activity.pagerAdapter.getRealPosition(activity.pager);
        ModuleCategory category = (ModuleCategory)activity.categories.get(catIndex);
        String catId = category.getCategoryId();
        String moduleId = ((Module)category.getModules().get(position)).moduleId;
        CardsDatabase.getInstance(activity.appContext).clearModule(catId, moduleId);
        // A FULL licence is kept; every other type becomes INACTIVE.
        if(activity.moduleRepository.getModule(catId, moduleId).type != LicenseType.FULL) {
            activity.moduleRepository.setTypeForModule(catId, moduleId, LicenseType.INACTIVE);
        }
        StorageLocation storageLoc = activity.storageManager.findLocation(moduleId, catId);
        if(storageLoc != null) {
            try {
                String path = catId + File.separator + moduleId;
                // Entries named "av" survive the delete; with no storage location file removal is
                // skipped, and a storage error is only printed.
                String[] excluded = new String[]{"av"};
                HashSet excludedSet = new HashSet(Arrays.asList(excluded));
                activity.storageManager.deleteExcept(path, storageLoc, excludedSet);
            } catch (StorageException ex) {
                ex.printStackTrace();
            }
        }

        // Rebuilds the adapter from the repository and returns to the same raw page, so the reset
        // module reappears in its cleared state.
        int nextIndex = activity.pager.getCurrentItem();
        activity.pager.setAdapter(null);
        activity.categories = activity.moduleRepository.getAllCategories();
        activity.pagerAdapter = new CategoryPagerAdapter(activity.getSupportFragmentManager(), activity.categories);
        activity.pager.setAdapter(activity.pagerAdapter);
        activity.pager.setCurrentItem(nextIndex);
    }
}
