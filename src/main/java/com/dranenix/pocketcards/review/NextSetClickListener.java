/*
 * Moves the review to the next set of cards through cardController.extendToSaved. The set buttons
 * are refreshed afterwards whatever the outcome.
 */
package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

class NextSetClickListener implements View.OnClickListener {
	NextSetClickListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;
	
	@Override
	public void onClick(View v) {
		boolean nextSetFlag = activity.cardController.extendToSaved();
		// A false result means no move: with a nonzero mode count it reports the end of the sets,
		// and with a mode count of zero it reports an empty set.
		if (!nextSetFlag && activity.cardController.getModeCount() != 0)
		{
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_set_end), Toast.LENGTH_SHORT).show();
		}
		else if (!nextSetFlag && activity.cardController.getModeCount() == 0)
		{
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_set_empty), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// On success the pager jumps to the first card without animation, the tray closes and
			// hides, and the size label shows the new set size.
			activity.pager.setCurrentItem(0, false);
			activity.optionsTray.animateClose();
			activity.optionsTray.hideTray();
			((TextView)activity.optionsTray.findViewById(R.id.optionsChSetNum)).setText(String.valueOf(activity.cardController.getSize()));
		}
		activity.updateSetButtons();
	}

}
