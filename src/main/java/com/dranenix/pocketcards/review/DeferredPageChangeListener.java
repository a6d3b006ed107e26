/*
 * Tracks swipes in the deferred review pager. When scrolling settles, it rebinds the card just
 * left, and if that card was marked done it reloads the review session, lowers the pager index
 * when needed and re-enables paging. It records every selected index on the activity, allows taps
 * again when the pager goes idle, and for ad-licensed modules counts settled swipes so that an
 * interstitial loads on every seventh.
 */
package com.dranenix.pocketcards.review;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dranenix.pocketcards.data.LicenseType;
import com.renlalix.view.OnPageChangeListener;
import com.renlalix.view.ViewPager;

class DeferredPageChangeListener implements OnPageChangeListener {
    final ReviewDeferredActivity activity;
    /**
     * Page that was current when the pager last went idle; compared with the current item to
     * detect a real page change.
     */
    private int lastPage;
    /**
     * Settled swipes counted since the last interstitial load; only used for ad-licensed modules.
     */
    private int swipeCount;

    DeferredPageChangeListener(ReviewDeferredActivity activity) {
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
    public void onPageSelected(int position)
    {
        // Stores the index on the activity so the current card can be found again later.
        activity.savedIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int currentPage = activity.pager.getCurrentItem();
        switch (state)
        {
            case ViewPager.SCROLL_STATE_IDLE:
                // The card that was left is rebound only when the pager really moved away from it,
                // using the adapter's front-view setting as the side.
                if (lastPage != activity.pagerAdapter.currentPosition(activity.pager)) {
                    Fragment fragment =
                            activity.pagerAdapter.getFragment(lastPage);
                    if (fragment != null) {
                        View cardView = fragment.getView();
                        if (cardView != null) {
                            ReviewCardBinder.bindCardAt(
                                    lastPage,
                                    cardView,
                                    activity.pagerAdapter.getFrontView(),
                                    activity.cardLoader);
                        }
                    }
                }
                ReviewCardFragment frag =
                        (ReviewCardFragment)activity.pagerAdapter.getFragment(lastPage);
                // A card marked done by the return button is acted on here, once the pager has
                // finished its scroll away from it.
                if (frag != null && frag.isDone()) {
                    activity.reviewSession.reload();
                    // When the finished card lay before the current page, the current index is
                    // lowered by one without animation; for example, leaving done page 2 for page
                    // 3 sets the pager to page 2.
                    if (lastPage < currentPage) {
                        currentPage--;
                        activity.pager.setCurrentItem(currentPage, false);
                    }
                    // Paging was turned off by the return button, so it is turned back on only
                    // after a done card has been handled.
                    activity.pager.setPagingEnabled(true);
                }
                // Idle is the point where taps and return presses are accepted again; dragging
                // clears the flag below.
                activity.pagingAllowed = true;
                if (lastPage != currentPage) {
                    // Any real page change leaves the new card showing its front.
                    activity.frontFaced = true;
                }
                lastPage = currentPage;
                // Only ad-licensed modules count swipes towards an interstitial.
                if (activity.moduleType == LicenseType.ADS) {
                    maybeShowAd();
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                if (activity.pagingAllowed) {
                    activity.pagingAllowed = false;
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
