/*
 * Dialog button callback for card deletion: when deleteOnConfirm is set it calls
 * deleteCardFromMenu on the activity, otherwise deleteCurrentCard, whichever button it is attached
 * to.
 */
package com.dranenix.pocketcards.review;

import android.content.DialogInterface;

class ConfirmDialogClickListener
implements DialogInterface.OnClickListener {
	final ReviewCustomActivity activity;
	
	private final boolean deleteOnConfirm;
	
	ConfirmDialogClickListener (ReviewCustomActivity rca, boolean deleteOnConfirm) {
		this.activity = rca;
		this.deleteOnConfirm = deleteOnConfirm;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (deleteOnConfirm) {
			activity.deleteCardFromMenu();
		} else {
			activity.deleteCurrentCard();
		}
	}
}
