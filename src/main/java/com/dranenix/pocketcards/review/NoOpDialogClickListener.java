/*
 * Dialog button callback with an empty body, for buttons that need no action of their own.
 */
package com.dranenix.pocketcards.review;

import android.content.DialogInterface;

class NoOpDialogClickListener 
implements DialogInterface.OnClickListener {
	final ReviewCustomActivity activity;
	
	NoOpDialogClickListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
