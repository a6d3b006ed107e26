package com.dranenix.pocketcards.create;

import android.view.View;

/**finish activity when cross is clicked in create activity */
class CancelClickListener implements View.OnClickListener {
	final CreateCardActivity activity;

	CancelClickListener(CreateCardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View arg0) {
		// Reports result 2 unless a card was already saved in this session.
		activity.finish();
	}
}
