/*
 * Extends a, whose constructor gets the plain Activity, while MainActivity is kept for the
 * callbacks. All the work happens in onBillingChecked. It first calls a_2.b with this listener,
 * then applies the purchase state for the module's productId when billing is supported.
 */
package com.dranenix.pocketcards;

import android.app.Activity;
import android.widget.Toast;

import com.dranenix.pocketcards.category.ModuleGridFragment;
import com.dranenix.pocketcards.data.LicenseType;

import net.robotmedia.billing.a.a;
import net.robotmedia.billing.b.d;

import java.util.List;

/**
 * Downloads a bought module again once billing is checked and its purchase state is applied, only
 * while it keeps the full license. Otherwise the module's cells stop showing the download.
 */
class FullPurchaseBillingListener extends a {

    final MainActivity activity;
    private final String categoryId;
    private final String moduleId;

    FullPurchaseBillingListener(MainActivity outer, Activity activity, String categoryId, String moduleId) {
        super(activity);
        this.activity = outer;
        this.categoryId = categoryId;
        this.moduleId = moduleId;
    }

    @Override
    public void onBillingChecked(boolean supported) {
        net.robotmedia.billing.a_2.b(this);

        if (supported) {
            activity.applyPurchaseState(activity.moduleRepository.getModule(categoryId, moduleId).productId);
        } else {
            Toast.makeText(activity, R.string.billing_not_supported, Toast.LENGTH_LONG).show();
        }

        // The module is read again after applyPurchaseState, so the check sees any license that
        // call set. Only FULL starts a DownloadTask, which is put into runningTasks under
        // categoryId_moduleId before it runs.
        if (supported && activity.moduleRepository.getModule(categoryId, moduleId).type == LicenseType.FULL) {
            DownloadTask task = new DownloadTask(activity);
            MainActivity.runningTasks.put(categoryId + "_" + moduleId, task);
            task.execute(categoryId, moduleId, String.valueOf(LicenseType.FULL.code));
        } else {
            // If billing is unsupported or the module is still not FULL, the download display ends
            // on every page of the category, since no DownloadTask.onPostExecute will run for it.
            for (ModuleGridFragment fragment : (List<ModuleGridFragment>) activity.pagerAdapter.getFragmentsByCategoryId(categoryId)) {
                fragment.finishDownload(moduleId);
            }
        }
    }

    /**
     * State changes are ignored; this listener acts only on the billing check.
     */
    @Override
    public void onPurchaseStateChanged(String productId, d state) {
    }
}
