/*
 * Downloads the module catalogue on a background thread and refreshes the main screen afterwards.
 * doInBackground calls loadModules, which stores each module through ModuleDataCallback and
 * returns a success or failure message; onPostExecute hands that message to showResult, which
 * rebuilds the category pager from the repository, enables the swipe controls, dismisses the
 * loading dialog and toasts the message. attach lets a recreated MainActivity take over the UI
 * references while the task runs.
 */
package com.dranenix.pocketcards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.category.CategoryPagerAdapter;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.data.ModuleCategory;
import com.dranenix.pocketcards.network.HttpDownloadAbortedException;
import com.dranenix.pocketcards.network.PocketCardsApi;
import com.renlalix.autofit.StorageManager;
import com.renlalix.view.ViewPager;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

class ModuleLoadTask extends AsyncTask<String, String, String> {

    /**
     * UI references are volatile because attach can swap them on the main thread while the worker
     * thread still uses the task.
     */
    private volatile ProgressDialog progressDialog;
    volatile Context context;
    private volatile Activity activity;
    private volatile ViewPager pager;
    /**
     * Ids of every module in the categories given to the constructor, flattened across categories;
     * empty when categories is null.
     */
    List moduleList;
    private PocketCardsApi loader;
    volatile MainActivity mainActivity;
    /**
     * Becomes true only at the end of a showResult that ran with an activity attached.
     */
    private volatile boolean loaded;

    public ModuleLoadTask(MainActivity mainActivity, List categories) {
        this.mainActivity = mainActivity;

        this.progressDialog = mainActivity.loadingDialog;
        this.activity = mainActivity;
        this.pager = mainActivity.pager;
        this.loaded = false;
        this.moduleList = new ArrayList();

        this.context = mainActivity.context;
        this.progressDialog = mainActivity.loadingDialog;

        if (categories != null) {
            Iterator categoryIterator = categories.iterator();

            while (categoryIterator.hasNext()) {
                ModuleCategory category = (ModuleCategory) categoryIterator.next();
                Iterator moduleIterator = category.getModules().iterator();

                while (moduleIterator.hasNext()) {
                    Module module = (Module) moduleIterator.next();
                    this.moduleList.add(module.moduleId);
                }
            }

        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Runs on the worker thread. Each of the four caught exceptions yields the same failure
     * string; only a completed fetchModules records the refresh time and returns the success
     * string that showResult compares against.
     */
    protected String loadModules(String... params) {
        this.loader = new PocketCardsApi();
        CardsDatabase store = CardsDatabase.getInstance(this.context);
        StorageManager.getInstance(this.context);
        this.loader.setModuleListener(new ModuleDataCallback(this, store));

        try {
            this.loader.fetchModules();
        } catch (IOException e) {
            e.printStackTrace();
            return this.context.getString(R.string.mod_load_fail);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return this.context.getString(R.string.mod_load_fail);
        } catch (JSONException e) {
            e.printStackTrace();
            return this.context.getString(R.string.mod_load_fail);
        } catch (HttpDownloadAbortedException e) {
            e.printStackTrace();
            return this.context.getString(R.string.mod_load_fail);
        }

        this.mainActivity.settings.setLastRefreshTime(System.currentTimeMillis());
        return this.context.getResources().getString(R.string.modules_load_success);
    }

    /**
     * Re-points the task at a new MainActivity, taking its loading dialog and pager from that
     * activity.
     */
    public void attach(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.mainActivity = (MainActivity) activity;
        this.context = activity.getApplicationContext();
        this.progressDialog = ((MainActivity) activity).loadingDialog;
        this.pager = ((MainActivity) activity).pager;
    }

    protected void onProgress(String... progress) {
    }

    /**
     * Runs on the UI thread. Success is detected by string equality with the success resource, so
     * the toolbar is bound only after a successful load while no categories exist yet.
     */
    protected void showResult(String result) {
        if (this.activity != null) {
            // if we successfully load modules
            if (result.equals(this.context.getResources().getString(R.string.modules_load_success))
                    // and there are no categories yet
                    && this.mainActivity.categories.size() == 0) {
                // bind all necessary to start the app
                ((MainActivity) this.activity).bindToolbarButtons();
            }

            // The real category index is read from the old adapter before it is replaced, so the
            // same category can be shown again.
            int nextIndex = mainActivity.pagerAdapter.getRealPosition(this.pager);
            mainActivity.categories = mainActivity.moduleRepository.getAllCategories();
            mainActivity.pagerAdapter = new CategoryPagerAdapter(mainActivity.getSupportFragmentManager(), mainActivity.categories);
            pager.setAdapter(mainActivity.pagerAdapter);
            // Shown in the middle copy of the tripled list, as PageScrollListener places a page.
            int count = mainActivity.categories.size();
            // With 3 categories and a saved index of 1 this is 3 + 1 % 3 = 4; with no categories
            // it is 0 + 0 % 1 = 0.
            pager.setCurrentItem(count + Math.max(nextIndex, 0) % Math.max(count, 1));
            // Swiping and the side buttons are only turned on here; with one category or none they
            // are left as they were.
            if (mainActivity.categories.size() > 1) {
                pager.setSwipeableLeft(true);
                pager.setSwipeableRight(true);
                mainActivity.findViewById(R.id.mainLeftBut).setVisibility(View.VISIBLE);
                mainActivity.findViewById(R.id.mainRightBut).setVisibility(View.VISIBLE);
            }
            this.loaded = true;

            ((MainActivity) this.activity).restorePurchases();

            // An IllegalArgumentException from dismiss is ignored so the toast below still
            // appears.
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
            }

        }
        // Shown even when no activity is attached, using the stored context.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String doInBackground(String... params) {
        return this.loadModules(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        this.onProgress(values);
    }

    @Override
    protected void onPostExecute(String s) {
        this.showResult(s);
    }

}
