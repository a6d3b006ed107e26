/*
 * Applies the side switch: stores it as sideEnabled and frontFaced, pushes it to live pages, then
 * rebuilds all pages and returns to the item saved just before the rebuild.
 */
package com.dranenix.pocketcards.review;

import com.renlalix.view.OnSwitchChangeListener;

class CustomModeListener implements OnSwitchChangeListener{
	final ReviewCustomActivity activity;

	CustomModeListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onSwitchStateChanged(boolean isChecked) {
		activity.sideEnabled = isChecked;
		activity.pagerAdapter.setFrontView(activity.sideEnabled);
		activity.frontFaced = activity.sideEnabled;
		activity.savedIndex = activity.pager.getCurrentItem();
		activity.pagerAdapter.notifyDataSetChanged();
		activity.pager.setCurrentItem(activity.savedIndex);
		
	}
}
