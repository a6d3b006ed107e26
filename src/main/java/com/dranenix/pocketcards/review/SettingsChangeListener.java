/*
 * The switch turns auto review on or off in the card controller, then sends the pager back to the
 * first page and refreshes the set buttons.
 */
package com.dranenix.pocketcards.review;

import com.renlalix.view.OnSwitchChangeListener;

class SettingsChangeListener implements OnSwitchChangeListener{

	final ReviewActivity activity;

	SettingsChangeListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	@Override
	public void onSwitchStateChanged(boolean shownFlag) {
		activity.cardController.setAutoReview(shownFlag);
		activity.pager.setCurrentItem(0);
		activity.updateSetButtons();
	}
	
}
