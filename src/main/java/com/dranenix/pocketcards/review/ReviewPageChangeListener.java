/*
 * Reacts to scroll state changes of the review pager. On settle it treats the closing page and
 * card pages differently, restores the side of the card just left, reloads the deck when that card
 * is done, re-enables interaction, and counts settles for ad modules. lastPage, seeded from
 * activity.startPosition, holds the page the previous settle ended on; onPageSelected records each
 * selection in startPosition and resets lastPage on jumps of more than one page.
 */
package com.dranenix.pocketcards.review;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dranenix.pocketcards.compat.ViewAlphaCompat;
import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.LicenseType;
import com.renlalix.view.OnPageChangeListener;
import com.renlalix.view.ViewPager;

class ReviewPageChangeListener implements OnPageChangeListener {
	final ReviewActivity activity;
	private int lastPage;

	/**
	 * Counts idle settles in ADS modules; it stays between 0 and 6.
	 */
	private int swipeCount;

	ReviewPageChangeListener(ReviewActivity ra){
		this.activity = ra;
		lastPage = activity.startPosition;

		swipeCount = 0;
	}

	/**
	 * On the 7th call it asks the activity to load an interstitial and resets the count, so loads
	 * happen on calls 7, 14 and so on.
	 */
	private void maybeShowInterstitial() {
        swipeCount++;
        // After every 7th swipe, prepare interstitial
        if (swipeCount % 7 == 0) {
            activity.loadInterstitialAd();
        }
        // After every 7th swipe, reset swipe count
        if (swipeCount % 7 == 0) {
            swipeCount = 0;
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		int newPage;
		int ncp;

		// ncp is the page now shown; lastPage is still the page from the previous settle.
		ncp = activity.pager.getCurrentItem();
		//Handles quick movements that call a scroll even if last called selected page
		if (lastPage == activity.pagerAdapter.getExtraPageIndex() && 
				ncp == 0) lastPage = 0;
		// After that fix-up, newPage refers to the page being left, so the side reset and done
		// check below skip the closing page.
		newPage = lastPage; 
		switch (state){
		case ViewPager.SCROLL_STATE_IDLE:
			// On the closing page the tray is closed and cancelled, the arrow fades out and
			// swiping left is turned off; card pages undo this.
			if (ncp == activity.pagerAdapter.getExtraPageIndex()){
				if (activity.optionsTray.isTrayOpen()) activity.optionsTray.closeTray();
				activity.optionsTray.cancelTray();
				activity.arrowFadeOut.start();
				activity.pager.setSwipeableLeft(false);
			} else {
				activity.optionsTray.hideTray();
				// The arrow fades back in only when it is fully transparent, so repeated settles
				// do not restart the animation.
				if (ViewAlphaCompat.getViewAlpha(activity.findViewById(R.id.arrow_down)) == 0f) {
					activity.arrowFadeIn.start();
				}
				activity.pager.setSwipeableLeft(true);
			}

			if (newPage != activity.pagerAdapter.getExtraPageIndex()) {
				// The card just left is set back to sideFlag, but only if its fragment and view
				// still exist.
				if (newPage != ncp) {
					Fragment fragment;
					View cardView;
					if ((fragment = activity.pagerAdapter.getFragment(newPage)) != null) {
						
						if ((cardView = fragment.getView()) != null) {
							((ReviewCardFragment) fragment).setSide(activity.sideFlag);
						}
					}
				}
			}
			if (newPage != activity.pagerAdapter.getExtraPageIndex()){
				ReviewCardFragment review = ((ReviewCardFragment) activity.pagerAdapter.getFragment(newPage));
				if (review!=null && review.isDone()) {
					// The deck total is read before and after reload; if it shrank and the done
					// card lay before the current page, the index drops by one, e.g. done card 3,
					// current 4, new index 3.
					int length = activity.cardController.getDeckTotal();
					activity.cardController.reload();
					if (newPage < ncp && activity.cardController.getDeckTotal() != length) ncp--;
					activity.pager.setCurrentItem(ncp, false);
				}
			}

			activity.pager.setPagingEnabled(true);
			activity.interactionReady = true;
			activity.pager.setInteractionEnabled(true);

			// The face flag and lastPage change only when the settle ended on another page.
			if (lastPage != ncp) {
				activity.showingFront = activity.sideFlag;
				lastPage = ncp;
			}

			// Only modules of type ADS count settles toward an interstitial.
			if (activity.moduleType == LicenseType.ADS) {
                maybeShowInterstitial();
            }

			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			activity.optionsTray.cancelTray();

			// Dragging and settling both turn off taps and pager interaction once; the idle state
			// turns them back on.
			if (activity.interactionReady){
				activity.interactionReady = false;
				activity.pager.setInteractionEnabled(false);
			}

			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			activity.optionsTray.cancelTray();
			if (activity.interactionReady){
				activity.pager.setInteractionEnabled(false);
				activity.interactionReady = false;
			} 
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}



	@Override
	public void onPageSelected(int pos) {
		// startPosition follows every selection, so a new listener built from it starts at the
		// current page.
		activity.startPosition = pos;
		if (pos != activity.pagerAdapter.getExtraPageIndex()){
			activity.optionsTray.hideTray();
			activity.pager.setSwipeableLeft(true);
		}
		// A jump of more than one page becomes the new base so the idle handler does not treat a
		// far page as the one left.
		if (Math.abs(pos-lastPage) > 1) lastPage = pos;
	}
}
