/*
 * Wraps the app's default SharedPreferences behind one shared instance, with typed getters and
 * setters for account, locale, refresh, rating, workspace and push-registration values, plus a
 * six-value review state stored per category and module. The review-state keys come from PrefKeys,
 * so getReviewState and saveReviewState round-trip only because both use the same key builders.
 * Every setter opens an editor, writes its values and commits them synchronously before returning.
 */
package com.dranenix.pocketcards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dranenix.pocketcards.review.ReviewSettings;

public class AppPreferences {
    private SharedPreferences prefs;
    /**
     * Built on the first getInstance call and reused afterwards; the Context passed to later calls
     * is ignored.
     */
    private static AppPreferences instance = null;
    private Context context;

    private AppPreferences(Context context) {
        // Keeps the application context, not the caller's, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static AppPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Falls back to first 0, size 10, current 0 and all three flags true for any value never
     * saved, so an unsaved pair comes back as (0, 10, 0, true, true, true).
     */
    public ReviewSettings getReviewState(String categoryId, String moduleId) {
        int first = this.prefs.getInt(PrefKeys.firstKey(categoryId, moduleId), 0);
        int size = this.prefs.getInt(PrefKeys.sizeKey(categoryId, moduleId), 10);
        int curr = this.prefs.getInt(PrefKeys.currKey(categoryId, moduleId), 0);
        boolean review = this.prefs.getBoolean(PrefKeys.reviewKey(categoryId, moduleId), true);
        boolean face = this.prefs.getBoolean(PrefKeys.faceKey(categoryId, moduleId), true);
        boolean sort = this.prefs.getBoolean(PrefKeys.sortKey(categoryId, moduleId), true);
        return new ReviewSettings(first, size, curr, review, face, sort);
    }

    public String getEmail() {
        return this.prefs.getString("email", null);
    }

    public void setWorkspace(int workspace) {
        Editor editor = this.prefs.edit();
        editor.putInt("workspace", workspace);
        editor.commit();
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        Editor editor = this.prefs.edit();
        editor.putLong("last_refresh_time", lastRefreshTime);
        editor.commit();
    }

    public void setEmail(String email) {
        Editor editor = this.prefs.edit();
        editor.putString("email", email);
        editor.commit();
    }

    /**
     * Writes all six values under the same keys getReviewState reads, in a single commit, so the
     * six values are saved together.
     */
    public void saveReviewState(String categoryId, String moduleId, ReviewSettings reviewSettings) {
        Editor editor = this.prefs.edit();
        editor.putInt(PrefKeys.firstKey(categoryId, moduleId), reviewSettings.getFirst());
        editor.putInt(PrefKeys.sizeKey(categoryId, moduleId), reviewSettings.getSize());
        editor.putInt(PrefKeys.currKey(categoryId, moduleId), reviewSettings.getCurr());
        editor.putBoolean(PrefKeys.reviewKey(categoryId, moduleId), reviewSettings.isReview());
        editor.putBoolean(PrefKeys.sortKey(categoryId, moduleId), reviewSettings.isSort());
        editor.putBoolean(PrefKeys.faceKey(categoryId, moduleId), reviewSettings.isFace());
        editor.commit();
    }

    public void setFirstTimeLaunched(boolean isFirstTime) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("is_first_time_launched", isFirstTime);
        editor.commit();
    }

    public String getLocale() {
        return this.prefs.getString("locale", null);
    }

    public void setAskToRateCountdown(int countdown) {
        Editor editor = this.prefs.edit();
        editor.putInt("ask_to_rate_countdown", countdown);
        editor.commit();
    }

    public void setLocale(String locale) {
        Editor editor = this.prefs.edit();
        editor.putString("locale", locale);
        editor.commit();
    }

    public void setAppsFlyerInited(boolean isInited) {
        Editor editor = this.prefs.edit();
        editor.putBoolean("is_appsflyer_inited", isInited);
        editor.commit();
    }

    public long getLastRefreshTime() {
        return this.prefs.getLong("last_refresh_time", 0L);
    }

    /**
     * Stores the installed versionCode with the id so getGcmRegistrationId can tell whether the id
     * was saved by this build.
     */
    public void setGcmRegistrationId(String registrationId) {
        Editor editor = this.prefs.edit();
        editor.putString("gcm_registration_id", registrationId);
        int appVersion = getAppVersion(this.context);
        editor.putInt("app_version", appVersion);
        editor.commit();
    }

    /**
     * Returns null when no id is stored or the stored version differs from the installed
     * versionCode, so after an update the saved id reads as absent until it is stored again; the
     * Integer.MIN_VALUE default makes a missing version count as different.
     */
    public String getGcmRegistrationId() {
        String registrationId = this.prefs.getString("gcm_registration_id", null);
        if(registrationId == null) {
            return null;
        } else {
            int registeredVersion = this.prefs.getInt("app_version", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(this.context);
            return registeredVersion != currentVersion?null:registrationId;
        }
    }

    /**
     * Looks up this package's own versionCode; a failed lookup becomes an unchecked exception, so
     * both GCM methods can throw.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public boolean isFirstTimeLaunched() {
        // Defaults to true, so an install that never called setFirstTimeLaunched reports a first
        // launch.
        return this.prefs.getBoolean("is_first_time_launched", true);
    }

    public boolean isAppsFlyerInited() {
        return this.prefs.getBoolean("is_appsflyer_inited", false);
    }

    public int getWorkspace() {
        return this.prefs.getInt("workspace", -1);
    }

    public int getAskToRateCountdown() {
        // Defaults to 5, the same value RateDialogRetryListener writes back.
        return this.prefs.getInt("ask_to_rate_countdown", 5);
    }
}
