package com.inmobi.a.e;

import android.util.Log;

/**
 * Stand-in for InMobi's logger (the SDK is not served by any registry).
 */
public final class v {

    public static void c(String tag, String message) {
        Log.d(tag, message);
    }
}
