/*
 * Shows the deferred review activity's interstitial ad as soon as it finishes loading, by calling
 * show from the load callback.
 */
package com.dranenix.pocketcards.review;

import com.google.android.gms.ads.AdListener;

class DeferredAdListener extends AdListener {
    final ReviewDeferredActivity activity;

    DeferredAdListener(ReviewDeferredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        activity.interstitialAd.show();
    }
}
