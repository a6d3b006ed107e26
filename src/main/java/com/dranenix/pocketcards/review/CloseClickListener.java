/*
 * Closes the review activity through finish whenever the attached view is clicked.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

class CloseClickListener implements View.OnClickListener{
	final ReviewCustomActivity activity;
	
	CloseClickListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
