/*
 * Checks the card fields when confirm is clicked, then opens the save dialog or shows a toast
 * asking the user to fill them in.
 */
package com.dranenix.pocketcards.create;

import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

/**save card when check in create activity is clicked */
class ConfirmClickListener implements View.OnClickListener {
	final CreateCardActivity activity;

	ConfirmClickListener(CreateCardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View arg0) {
		// Only the visible side is read again; the hidden side's values come from its last flip
		// away.
		activity.readFields();
		if (activity.frontText != null && activity.backText1 != null) {
			activity.showDialog(3);
		} else {
			Toast.makeText(
					activity,
					activity.getResources().getString(R.string.create_card_fill),
					Toast.LENGTH_LONG).show();
		}
	}
}
