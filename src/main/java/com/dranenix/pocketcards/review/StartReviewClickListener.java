/*
 * With a mode count of zero it shows the empty-set toast; otherwise it starts the arrow fade-in
 * and scrolls the pager smoothly to the first page.
 */
package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

public class StartReviewClickListener implements View.OnClickListener {
	public StartReviewClickListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;
	
	@Override
	public void onClick(View v) {
		if (activity.cardController.getModeCount() == 0)
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_set_empty), Toast.LENGTH_SHORT).show();
		else
		{
			activity.arrowFadeIn.start();
			activity.pager.setCurrentItem(0, true);
		}
	}
}
