/*
 * Opens dialog 1 with delete_from_menu set true on every click; unlike the card delete button it
 * does not check pagingAllowed.
 */
package com.dranenix.pocketcards.review;

import android.os.Bundle;
import android.view.View;

class DeleteFromMenuClickListener implements View.OnClickListener{
	final ReviewCustomActivity activity;
	
	DeleteFromMenuClickListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("delete_from_menu", true);
		activity.showDialog(1, bundle);
	}
}
