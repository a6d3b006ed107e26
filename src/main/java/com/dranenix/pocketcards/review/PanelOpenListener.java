package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnTrayCloseListener;

class PanelOpenListener implements OnTrayCloseListener {
	PanelOpenListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	/**
	 * Sets the tray handle image to reviewoptions_skirting_up.
	 */
	@Override
	public void onClose() {
		((ImageView)activity.optionsTray.getHandle()).setImageResource(R.drawable.reviewoptions_skirting_up);
	}
}
