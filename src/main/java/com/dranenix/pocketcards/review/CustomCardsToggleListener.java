package com.dranenix.pocketcards.review;

import com.renlalix.view.OnSwitchChangeListener;

//Loads and refreshes custom module set according to user's preferences.
class CustomCardsToggleListener implements OnSwitchChangeListener{
	final ReviewCustomActivity activity;
	CustomCardsToggleListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onSwitchStateChanged(boolean isChecked) {
		activity.sortEnabled = isChecked;
		
		//Unload current cards
		activity.pagerAdapter.clearCards();
		
		//Load new set according to current options
		if (activity.sortEnabled){
			// The two states load through different loadCards overloads. The off state passes
			// Field1 and its own flags.
			activity.cardLoader.loadCardsByName(activity.categoryId, activity.moduleId, true);
		} else {
			activity.cardLoader.loadCardsByDeferred(
					activity.categoryId, activity.moduleId, null, 
					"Field1", true, true);
		}
		
		//Set pager content
		activity.pagerAdapter.addCards(activity.cardLoader.getCards());
		// No end page here, so the module-end hint stays off as in onCreate.
		activity.pagerAdapter.setModuleEnd(false);
		// Notify only after both cards and hints are set, so recreated pages read both.
		activity.pagerAdapter.notifyDataSetChanged();
		// Back to the first page, since the old index may not exist in the new set.
		activity.pager.setCurrentItem(0);
	}
}
