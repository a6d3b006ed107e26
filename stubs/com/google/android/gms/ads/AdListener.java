package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (Play services are not served by any registry).
 */
public abstract class AdListener {
    /**
     * Only onAdLoaded exists here; the library's listener has more callbacks.
     */
    public void onAdLoaded() {
    }
}
