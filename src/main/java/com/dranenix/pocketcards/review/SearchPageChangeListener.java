/*
 * Tracks swipes in the search result pager. When scrolling settles, it turns the card just left
 * back to its front if it was not front facing, removes that card from the adapter when it was
 * marked done, lowers the pager index when needed and then resets frontFaced. It records every
 * selected index on the activity, and for ad-licensed modules it loads an interstitial on every
 * seventh settled swipe.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;
import com.renlalix.view.OnPageChangeListener;
import com.renlalix.view.ViewPager;

class SearchPageChangeListener implements OnPageChangeListener {
    final ReviewSearchActivity activity;
    /**
     * Page that was current when the pager last went idle; compared with the current item to
     * detect a real page change.
     */
    private int lastPage;
    private int swipeCount;

    SearchPageChangeListener(ReviewSearchActivity activity) {
        this.activity = activity;
        this.lastPage = 0;
        this.swipeCount = 0;
    }

    /**
     * Every seventh call loads an interstitial and resets the counter, so the count runs 1 to 7
     * and then starts again from 1.
     */
    private void maybeShowAd() {
        this.swipeCount++;
        if (this.swipeCount % 7 == 0) {
            this.activity.loadInterstitial();
        }
        if (this.swipeCount % 7 == 0) {
            this.swipeCount = 0;
        }
    }

    @Override
    public void onPageSelected(int position) {
        activity.savedIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        int currentPage = activity.pager.getCurrentItem();
        switch (state)
        {
            case ViewPager.SCROLL_STATE_IDLE:
                // The card that was left is rebound to its front only if the activity reports it
                // was not front facing and the page actually changed.
                if (!activity.frontFaced &&
                        currentPage != lastPage) {
                    View cardView = activity.pagerAdapter.getFragment(lastPage).getView();
                    if (cardView != null) {
                        ReviewCardBinder.bindCardFrontAt(lastPage, cardView, true, activity.cardLoader);
                    }
                }
                ReviewCardFragment
                        frag = (ReviewCardFragment)activity.pagerAdapter.getFragment(lastPage);
                if (frag.isDone()) {
                    activity.pagerAdapter.removeCard(lastPage);
                    // When the removed page lay before the current one, the current index is
                    // lowered by one without animation; for example, leaving done page 1 for page
                    // 2 sets the pager to page 1.
                    if (lastPage < currentPage) {
                        currentPage--;
                        activity.pager.setCurrentItem(currentPage, false);
                    }
                }
                // Any real page change, or a done card removed, resets frontFaced.
                if (lastPage != currentPage || frag.isDone()) {
                    activity.frontFaced = true;
                }
                lastPage = currentPage;
                if (activity.moduleType == LicenseType.ADS) {
                    maybeShowAd();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }
}
