/*
 * Writes a line to standard output on each click, then finishes the review activity.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

class MenuClickListener implements View.OnClickListener{
	final ReviewCustomActivity activity;
	MenuClickListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onClick(View v) {
		System.out.println("Clicked menu");
		activity.finish();
	}
}
