package com.dranenix.pocketcards.review;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
	CloseClickListener2(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onClick(View v) {
		// Finishing the activity ends the review screen.
		activity.finish();
	}
}
