/*
 * Holds the review activity, assigned in the constructor before the field's declaration appears,
 * and finishes it on click.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

class ReviewCloseListener implements View.OnClickListener {
	ReviewCloseListener(ReviewActivity parent)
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
