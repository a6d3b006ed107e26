package com.dranenix.pocketcards.create;

import android.content.DialogInterface;

/** create card when yes clicked in save card dialog */
class SaveDialogListener implements DialogInterface.OnClickListener {
	final CreateCardActivity activity;

	SaveDialogListener(CreateCardActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		// Relies on ConfirmClickListener having checked the required fields before the dialog
		// opened.
		activity.createCard();
	}
}
