/*
 * Previous-set handler built on one restoreSaved call. It reads the down arrow's alpha through
 * ViewAlphaCompat before fading the arrow in.
 */
package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.compat.ViewAlphaCompat;
import com.dranenix.pocketcards.R;

public class EndPrevSetClickListener implements View.OnClickListener {
	final ReviewActivity activity;
	public EndPrevSetClickListener(ReviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// restoreSaved runs once per click; the getModeCount checks that follow read the
		// controller's state after it.
		boolean restored = 
				activity.cardController.restoreSaved();
		
		// Three outcomes. If restored, return to the first page and refresh the counter. If it
		// failed with an empty set, show the empty message. If it failed with cards left, show the
		// beginning-of-set message.
		if (restored || activity.cardController.getModeCount()==0) {
			// Reached with restored false only when getModeCount is 0.
			if (!restored && activity.cardController.getModeCount()==0) {
				Toast.makeText(activity.context, 
						activity.context.getResources().getString(R.string.review_set_empty), 
						Toast.LENGTH_SHORT).show();
			} else {
				// Fade in only a fully hidden arrow, so a visible one does not restart its
				// animation.
				if (ViewAlphaCompat.getViewAlpha(activity.findViewById(R.id.arrow_down)) == 0f) {
					activity.arrowFadeIn.start();
				}
				// Jumps to page 0 without animation, so the restored set shows from its first
				// card; the counter then shows getSize, not getModeCount.
				activity.pager.setCurrentItem(0, false);
				((TextView)activity.optionsTray.findViewById(R.id.optionsChSetNum)).setText(
						String.valueOf(activity.cardController.getSize()));
				
				activity.optionsTray.hideTray();
				activity.updateSetButtons();
			}
		} else {
			Toast.makeText(activity.context, 
					activity.context.getResources().getString(R.string.review_set_beg), 
					Toast.LENGTH_SHORT).show();
		}
	}
}
