package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.renlalix.view.TextImageButton;

/**
 * The position is fixed when the listener is built, so each page needs its own listener.
 */
public class MarkKnownClickListener implements View.OnClickListener {
	private int position;
	final ReviewActivity activity;
	
	MarkKnownClickListener(ReviewActivity parent, int pos)
	{
		this.activity = parent;
		this.position = pos;
	}
	
	@Override
	public void onClick (View v)
	{
		if (activity.interactionReady)
		{
			CardItem card = activity.moduleStore.getCardAt(position);
			
			CardsDatabase db = CardsDatabase.getInstance(activity);
			long remains = db.countDeferred(activity.categoryId, activity.moduleId, false);
			// Marking is refused when countDeferred reports one or fewer, and also when the
			// current set has a single card.
			if (remains <= 1)
				Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_last), Toast.LENGTH_SHORT).show();
			else
			{
				if (activity.cardController.getModeCount() == 1)
					Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_set_last), Toast.LENGTH_SHORT).show();
				else
				{
					// Interaction and paging are turned off once the card is deferred, so a second
					// tap is ignored while the pager moves on; a refusal leaves them on.
					activity.interactionReady = false;
					activity.pager.setInteractionEnabled(false);
					activity.pager.setPagingEnabled(false);
					((TextImageButton)v).swapStates();
					// The database and the in-memory card are both flagged so the two agree.
					db.setDeferred(card.getCategoryId(), card.getModuleId(), card.getId(), true);
					card.setDeferred(true);
					((ReviewCardFragment)activity.pagerAdapter.getFragment(position)).markDone();
					// Move to a neighbouring card, backwards when this was the last one
					if (position == activity.pagerAdapter.getExtraPageIndex() - 1)
						activity.pager.setCurrentItem(position - 1, true);
					else
						activity.pager.setCurrentItem(position + 1, true);
				}
			}
		}
	}
	
}
