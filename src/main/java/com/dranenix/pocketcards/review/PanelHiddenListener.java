package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.j;

class PanelHiddenListener implements j{
	PanelHiddenListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void a() {
		// Card interaction stays off while hidden. The handle resets only when optionsTray.j() is
		// false.
		activity.interactionReady = false;
		activity.pager.setInteractionEnabled(false);
		if (!activity.optionsTray.j())
		{
			((ImageView)activity.optionsTray.getHandle()).setImageResource(R.drawable.reviewoptions_skirting_down);
			activity.handleFadeIn.start();
		}
	}
}
