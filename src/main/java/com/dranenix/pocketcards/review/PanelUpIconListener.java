package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnTrayOpenListener;

/**
 * When the tray opens, its handle shows the up arrow.
 */
class PanelUpIconListener implements OnTrayOpenListener {
	final ReviewCustomActivity activity;
	PanelUpIconListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	@Override
	public void onOpen() {
		((ImageView)(activity.optionsTray.getHandle())).setImageResource(
				R.drawable.reviewoptions_skirting_up);
	}
}
