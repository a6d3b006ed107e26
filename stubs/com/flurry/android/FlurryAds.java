package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for Flurry ads (not served by any registry): a fetch reports the space as received to
 * the listener, so the app's ad code runs; nothing is shown, fetches are only counted.
 */
public final class FlurryAds {

    private static FlurryAdListener listener;
    private static int fetches;

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
        fetches++;
        // Called at once on the caller's thread and never reports failure, whereas Flurry answers
        // after a network fetch.
        if (listener != null) listener.spaceDidReceiveAd(adSpace);
    }

    public static int getFetchCount() {
        return fetches;
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
    }
}
