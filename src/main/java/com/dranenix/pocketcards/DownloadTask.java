/*
 * doInBackground runs on a background thread and asks PocketCardsApi for the cards in pages, with
 * a FileExtractCallback built from this task receiving them. After every page it updates the
 * module's row in CardsDatabase. onProgressUpdate forwards each percent to every
 * ModuleGridFragment of the category. onPostExecute removes the task from
 * MainActivity.runningTasks under the key categoryId_moduleId and ends the download display.
 */
package com.dranenix.pocketcards;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dranenix.pocketcards.category.ModuleGridFragment;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.network.PocketCardsApi;
import com.renlalix.autofit.StorageLocation;

import java.util.List;

/**
 * Downloads a module's cards from the server, page by page: the demo cards for a demo license,
 * every card otherwise. FileExtractCallback stores each card. Parameters: categoryId, moduleId and
 * the license code. The module's cell shows the progress, and once every page is stored the
 * module gets the license and is marked up to date.
 */
class DownloadTask extends AsyncTask<String, String, Boolean> {

    /**
     * Cards per request. For 120 cards the loop asks for 50 at offset 0, 50 at 50 and 20 at 100.
     */
    private static final int PAGE_SIZE = 50;

    int progress;
    int percent;
    String categoryId;
    String moduleId;
    /**
     * Replaced by attach when the activity is recreated; the UI-thread callbacks use whichever
     * activity is current.
     */
    volatile MainActivity activity;
    StorageLocation storage = StorageLocation.INTERNAL;
    /**
     * The application context outlives any activity, so the database, resources and toasts do not
     * depend on the attached activity.
     */
    private final Context context;

    DownloadTask(MainActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * Rebinds the task to a recreated activity.
     */
    void attach(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Widens AsyncTask's protected publishProgress to the package; the value must be an integer
     * string, because onProgressUpdate parses it.
     */
    void publishProgress(String percent) {
        super.publishProgress(percent);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        categoryId = params[0];
        moduleId = params[1];
        // params[2] is the numeric license code; it is parsed outside the try, so a non-number is
        // not turned into a false result.
        LicenseType type = LicenseType.fromCode(Integer.parseInt(params[2]));

        CardsDatabase db = CardsDatabase.getInstance(context);
        Module module = db.getModule(categoryId, moduleId);
        // A demo license fetches only demoCount cards and any other license fetches maxCount. A
        // count of 0 makes no request but still records the license.
        int count = type == LicenseType.DEMO ? module.demoCount : module.maxCount;
        // Screen size bucket from the configuration, sent with each request.
        int screenType = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        PocketCardsApi api = new PocketCardsApi();
        api.setCardListener(new FileExtractCallback(this, module, count, db));
        try {
            // A failing page stops the remaining pages and returns false before the license or the
            // up-to-date flag is written, so a partial download never marks the module done.
            for (int offset = 0; offset < count; offset += PAGE_SIZE) {
                api.fetchModuleCards(moduleId, offset, Math.min(PAGE_SIZE, count - offset), screenType, GoogleConfig.emptyValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        db.setTypeForModule(categoryId, moduleId, type);
        db.setUpToDate(categoryId, moduleId, true);
        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        percent = Integer.parseInt(values[0]);
        for (ModuleGridFragment fragment : (List<ModuleGridFragment>) activity.pagerAdapter.getFragmentsByCategoryId(categoryId)) {
            // A page of a recreated activity has not started the download yet.
            if (!fragment.isDownloading()) {
                fragment.startDownload(moduleId);
            }
            fragment.setDownloadProgress(moduleId, percent);
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        // Removed from runningTasks first, under the same key the starter used, whatever the
        // outcome.
        MainActivity.runningTasks.remove(categoryId + "_" + moduleId);

        for (ModuleGridFragment fragment : (List<ModuleGridFragment>) activity.pagerAdapter.getFragmentsByCategoryId(categoryId)) {
            fragment.finishDownload(moduleId);
        }

        if (!done) {
            Toast.makeText(context, R.string.mod_load_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
