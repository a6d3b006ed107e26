/*
 * When the options tray reports that it has opened, swaps the tray handle to the upward skirting
 * image; interaction flags are left as they are.
 */
package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnTrayOpenListener;

class PanelOpenListener implements OnTrayOpenListener {
	PanelOpenListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onOpen() {
		((ImageView)activity.optionsTray.getHandle()).setImageResource(R.drawable.reviewoptions_skirting_up);
	}
}
