/*
 * When the options tray closes, fades the handle out and turns both the activity's interaction
 * flag and pager interaction back on.
 */
package com.dranenix.pocketcards.review;

import com.evlalio.android.view.OnTrayCloseListener;

class PanelShownListener implements OnTrayCloseListener {
	PanelShownListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onClose() {
		activity.handleFadeOut.start();
		activity.interactionReady = true;
		activity.pager.setInteractionEnabled(true);
	}
}
