/*
 * Stores each module received from the API: refreshes its saved review state, marks it INACTIVE,
 * then either updates the description of an existing database row or inserts the module with its
 * decoded icon.
 */
package com.dranenix.pocketcards;

import android.util.Base64;

import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.network.ModuleCallback;
import com.dranenix.pocketcards.review.ReviewSettings;

class ModuleDataCallback implements ModuleCallback {

    final ModuleLoadTask task;
    private final CardsDatabase db;

    ModuleDataCallback(ModuleLoadTask task, CardsDatabase db) {
        this.task = task;
        this.db = db;
    }

    @Override
    public void onModuleLoaded(Module module, String iconBitmap) {
        ReviewSettings oldRS = AppPreferences.getInstance(task.context).getReviewState(module.categoryId, module.moduleId);
        // Only the review flag changes, taken from the module's hasExtraFlag; first, size,
        // current, face and sort keep their saved values.
        ReviewSettings newRS = new ReviewSettings(oldRS.getFirst(), oldRS.getSize(), oldRS.getCurr(), module.hasExtraFlag, oldRS.isFace(), oldRS.isSort());

        AppPreferences.getInstance(task.context).saveReviewState(module.categoryId, module.moduleId, newRS);
        module.type = LicenseType.INACTIVE;
        byte[] decodedIcon = Base64.decode(iconBitmap, Base64.DEFAULT);
        if (db.moduleExists(module.categoryId, module.moduleId)) {
            db.updateDescription(module);
        } else {
            db.replaceModuleWithIcon(module, decodedIcon);
        }
    }
}
