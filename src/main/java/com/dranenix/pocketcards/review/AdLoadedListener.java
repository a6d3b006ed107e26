/*
 * Shows the activity's interstitial ad as soon as it finishes loading, after the base listener's
 * own handling runs.
 */
package com.dranenix.pocketcards.review;

import com.google.android.gms.ads.AdListener;

class AdLoadedListener extends AdListener
{
	AdLoadedListener(ReviewActivity parent)
	{
		this.activity = parent;
	}

	final ReviewActivity activity;
	
	@Override
    public void onAdLoaded() {
    	super.onAdLoaded();
		activity.interstitialAd.show();
    }
}
