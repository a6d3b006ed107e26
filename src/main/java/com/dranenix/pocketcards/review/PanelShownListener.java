package com.dranenix.pocketcards.review;

import com.evlalio.android.view.OnAnimationStartListener;

class PanelShownListener implements OnAnimationStartListener {
	PanelShownListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onAnimationStart() {
		// Fades the handle out and enables card interaction.
		activity.handleFadeOut.start();
		activity.interactionReady = true;
		activity.pager.setInteractionEnabled(true);
	}
}
