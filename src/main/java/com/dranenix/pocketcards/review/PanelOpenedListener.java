package com.dranenix.pocketcards.review;

import com.evlalio.android.view.OnTrayCloseListener;

class PanelOpenedListener implements OnTrayCloseListener {
	final ReviewCustomActivity activity;
	
	PanelOpenedListener (ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onClose() {
		// The handle fades out and paging is allowed once the tray has closed.
		activity.fadeOutHandle.start();
		activity.pagingAllowed = true;
	}
}
