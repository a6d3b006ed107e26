package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnAnimationEndListener;

class PanelClosedListener implements OnAnimationEndListener {
	final ReviewCustomActivity activity;

	PanelClosedListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onAnimationEnd() {
		// Paging is blocked at every animation end. The handle is reset and faded in only if the
		// tray ended up closed.
		activity.pagingAllowed = false;
		if(!activity.optionsTray.isTrayOpen()){
			((ImageView)(activity.optionsTray.getHandle())).setImageResource(
				R.drawable.reviewoptions_skirting_down);
			activity.fadeInHandle.start();
		}
	}

}
