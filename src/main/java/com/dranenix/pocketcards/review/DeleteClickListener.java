/*
 * Opens dialog 1 with delete_from_menu false to confirm deleting the current card, but only while
 * paging is allowed, so taps during a scroll do nothing.
 */
package com.dranenix.pocketcards.review;

import android.os.Bundle;
import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
	final ReviewCustomActivity activity;
	
	public DeleteClickListener (ReviewCustomActivity rca) {
		this.activity = rca;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.pagingAllowed) {
			Bundle bundle = new Bundle ();
			bundle.putBoolean("delete_from_menu", false);
			activity.showDialog(1, bundle);
		}
	}
}
