package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer tracking library, under the name the app calls (not served by any
 * registry): the key is kept, tracking sends nothing.
 */
public final class a {

    private static String devKey;

    public static void b(String key) {
        devKey = key;
    }

    public static void a(Context context) {
    }
}
