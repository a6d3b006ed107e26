package com.dranenix.pocketcards.review;

import com.evlalio.android.view.OnAnimationStartListener;

class PanelOpenedListener implements OnAnimationStartListener {
	final ReviewCustomActivity activity;
	
	PanelOpenedListener (ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onAnimationStart() {
		// The handle fades out and paging is allowed as soon as the open animation starts.
		activity.fadeOutHandle.start();
		activity.pagingAllowed = true;
	}
}
