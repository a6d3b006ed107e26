package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer tracking library, as the app calls it (an ad tracking service is
 * not rebuilt here): the key is kept, tracking sends nothing.
 */
public final class AppsFlyerLib {

    private static String devKey;

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static void sendTracking(Context context) {
    }
}
