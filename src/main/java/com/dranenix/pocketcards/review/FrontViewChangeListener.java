package com.dranenix.pocketcards.review;

import com.renlalix.view.OnSwitchChangeListener;

class FrontViewChangeListener implements OnSwitchChangeListener{
	FrontViewChangeListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onSwitchStateChanged(boolean shownFlag) {
		// sideFlag, the adapter and showingFront all take the new side.
		activity.sideFlag = shownFlag;
		activity.pagerAdapter.setFrontView(activity.sideFlag);
		activity.showingFront = activity.sideFlag;
		// Read before the pages are rebuilt, so the same position can be reopened.
		int oldPosition = activity.pager.getCurrentItem();
		// Rebuild the pages so they show the chosen side, then return to the same card
		activity.pagerAdapter.reset();
		activity.pager.setAdapter(activity.pagerAdapter);
		activity.pager.setCurrentItem(oldPosition, false);
		activity.updateSetButtons();
	}
}
