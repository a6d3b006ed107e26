package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnTrayCloseListener;

/**
 * When the tray closes, its handle shows the up arrow again.
 */
class PanelUpIconListener implements OnTrayCloseListener {
	final ReviewCustomActivity activity;
	PanelUpIconListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	@Override
	public void onClose() {
		((ImageView)(activity.optionsTray.getHandle())).setImageResource(
				R.drawable.reviewoptions_skirting_up);
	}
}
