/*
 * Flurry ad callback for the search activity. It accepts every ad offered, and once an ad space
 * reports that an ad was received it displays the ad over the activity's window. All other
 * callbacks do nothing.
 */
package com.dranenix.pocketcards.review;

import android.view.ViewGroup;

import com.dranenix.pocketcards.R;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

class SearchFlurryListener implements FlurryAdListener {
    final ReviewSearchActivity activity;

    SearchFlurryListener(ReviewSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClicked(String adSpace) {

    }

    @Override
    public void onAdClosed(String adSpace) {
    }

    @Override
    public void onAdOpened(String adSpace) {
    }

    @Override
    public void onApplicationExit(String adSpace) {
    }

    @Override
    public void onRenderFailed(String adSpace) {
    }

    @Override
    public void onVideoCompleted(String adSpace) {
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType flurryAdType) {
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        // The ad space name is read from a string resource rather than taken from the adSpace
        // argument, and the decor view's root, cast to ViewGroup, is the container the ad is
        // placed in.
        FlurryAds.displayAd(activity, activity.getString(R.string.flurry_ad_space),
                (ViewGroup)activity.getWindow().getDecorView().getRootView());
    }

    @Override
    public void onRendered(String adSpace) {
    }
}
