package com.dranenix.pocketcards.review;

import com.evlalio.android.view.i;

class PanelShownListener implements i {
	PanelShownListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void a() {
		// Fades the handle out and enables card interaction.
		activity.handleFadeOut.start();
		activity.interactionReady = true;
		activity.pager.setInteractionEnabled(true);
	}
}
