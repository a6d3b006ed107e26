package com.dranenix.pocketcards.review;

import android.widget.ImageView;

import com.dranenix.pocketcards.R;
import com.evlalio.android.view.OnTrayDragListener;

class PanelClosedListener implements OnTrayDragListener {
	final ReviewCustomActivity activity;

	PanelClosedListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onDrag() {
		// Paging is blocked when a drag starts. The handle is reset and faded in only if the
		// tray is still closed.
		activity.pagingAllowed = false;
		if(!activity.optionsTray.isTrayOpen()){
			((ImageView)(activity.optionsTray.getHandle())).setImageResource(
				R.drawable.reviewoptions_skirting_down);
			activity.fadeInHandle.start();
		}
	}

}
