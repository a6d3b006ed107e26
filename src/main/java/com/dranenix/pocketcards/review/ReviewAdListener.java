/*
 * A Flurry ad listener for the review screen that approves every ad and displays the ad space as
 * soon as an ad arrives; its other callbacks do nothing. It holds the activity only to reach its
 * string resources and its window.
 */
package com.dranenix.pocketcards.review;

import android.view.ViewGroup;

import com.dranenix.pocketcards.R;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

class ReviewAdListener implements FlurryAdListener
{

    final ReviewActivity activity;

    ReviewAdListener(ReviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdClicked(String adName)
    {
    }

    @Override
    public void onAdClosed(String adName)
    {
    }

    @Override
    public boolean shouldDisplayAd(String adName, FlurryAdType adType)
    {
        // Approves every ad name and every ad type.
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adName)
    {
    }

    @Override
    public void spaceDidReceiveAd(String adName)
    {
        // Shows the ad space named by the flurry_ad_space string inside the window's root view,
        // whichever ad name was received.
        FlurryAds.displayAd(activity, activity.getString(R.string.flurry_ad_space),
                (ViewGroup) activity.getWindow().getDecorView().getRootView());
    }

    @Override
    public void onAdOpened(String adName)
    {
    }

    @Override
    public void onRenderFailed(String adName)
    {
    }

    @Override
    public void onApplicationExit(String adName)
    {
    }

    @Override
    public void onRendered(String adName)
    {
    }

    @Override
    public void onVideoCompleted(String adName)
    {
    }

}
