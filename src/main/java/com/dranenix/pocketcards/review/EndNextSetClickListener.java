/*
 * Reaches into ReviewActivity's package-visible fields to drive the card controller. After one
 * extendToSaved call it refreshes the pager, the options tray and the set buttons.
 */
package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

public class EndNextSetClickListener implements View.OnClickListener {
	final ReviewActivity activity;
	public EndNextSetClickListener (ReviewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// extendToSaved runs once per click; its result and the getModeCount value read afterwards
		// pick the branch.
		boolean extended = activity.cardController.extendToSaved();
		// Three outcomes. If extended, return to the first page and refresh the counter. If it
		// failed with an empty set, show the empty message. If it failed with cards left, show the
		// end-of-set message.
		if (extended || activity.cardController.getModeCount()==0) {
			// Catches the case where the outer test passed only because the mode count is 0.
			if (!extended && activity.cardController.getModeCount()==0) {
				Toast.makeText(activity.context, 
						activity.context.getResources().getString(R.string.review_set_empty), 
						Toast.LENGTH_SHORT).show();
			} else {
				// The arrow is faded in unconditionally here, unlike the previous-set handler.
				activity.arrowFadeIn.start();
				activity.pager.setCurrentItem(0, false);
				// The counter below shows getModeCount, while the previous-set handler shows
				// getSize.
				activity.optionsTray.hideTray();
				((TextView)activity.optionsTray.findViewById(R.id.optionsChSetNum)).setText(
						String.valueOf(activity.cardController.getModeCount()));
				activity.updateSetButtons();
			}
		} else {
			Toast.makeText(activity.context, 
					activity.context.getResources().getString(R.string.review_set_end), 
					Toast.LENGTH_SHORT).show();
		}
	}
}
