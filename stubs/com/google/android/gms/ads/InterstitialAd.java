package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial (Play services are not served by any registry):
 * a load reports onAdLoaded so the app's ad code runs; show() displays nothing, it is only counted.
 */
public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private int shows;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Calls onAdLoaded at once on the caller's thread; the library calls it only after a
        // network load.
        if (adListener != null) adListener.onAdLoaded();
    }

    public void show() {
        shows++;
    }

    public int getShowCount() {
        return shows;
    }
}
