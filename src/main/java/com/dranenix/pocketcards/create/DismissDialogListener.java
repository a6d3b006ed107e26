package com.dranenix.pocketcards.create;

import android.content.DialogInterface;

/**dismiss dialog when no is clicked */
class DismissDialogListener implements
		DialogInterface.OnClickListener {
	final CreateCardActivity activity;

	DismissDialogListener(CreateCardActivity activity) {
		this.activity = activity;
	}

	/**
	 * The dialog closes itself on a button press; the typed text is kept for further editing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
