package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnTrayDragListener;

class PanelHiddenListener implements OnTrayDragListener {
	PanelHiddenListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onDrag() {
		// Card interaction stays off while hidden. The handle resets only when optionsTray.isTrayOpen() is
		// false.
		activity.interactionReady = false;
		activity.pager.setInteractionEnabled(false);
		if (!activity.optionsTray.isTrayOpen())
		{
			((ImageView)activity.optionsTray.getHandle()).setImageResource(R.drawable.reviewoptions_skirting_down);
			activity.handleFadeIn.start();
		}
	}
}
