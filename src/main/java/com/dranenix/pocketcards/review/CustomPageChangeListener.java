/*
 * Reacts to scroll state changes of the custom review pager. When the pager settles, it rebinds
 * the back of the page just left, deletes that card from adapter, loader and database if its
 * fragment reports done, re-enables paging and recentres into the middle cycle. lastPage, seeded
 * from activity.savedIndex, holds the page the previous settle ended on; onPageSelected overwrites
 * it on jumps of more than one page.
 */
package com.dranenix.pocketcards.review;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.cards.CardItem;
import com.renlalix.view.OnPageChangeListener;
import com.renlalix.view.ViewPager;

//For changing the cards
class CustomPageChangeListener 
implements OnPageChangeListener {
	final ReviewCustomActivity activity;
	private int lastPage;

	CustomPageChangeListener(ReviewCustomActivity rca){
		this.activity = rca;
		lastPage = activity.savedIndex;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		int currentPage = activity.pager.getCurrentItem();

		// newPage is the page shown before this settle, not the page now on screen.
		int newPage = lastPage;

		switch (state){
		case ViewPager.SCROLL_STATE_IDLE:
			//Page has completely settled, tasks to run after
			if (newPage != currentPage) {
				Fragment fragment;
				View cardView;
				if ((fragment = activity.pagerAdapter.getFragment(newPage)) != null) {
					if ((cardView = fragment.getView()) != null) {
						// The pager index is folded into one cycle, so page 14 with 6 pages per
						// cycle binds card 2.
						ReviewCardBinder.bindCardBackAt(
								newPage % activity.pagerAdapter.getCardCount(), 
								cardView, activity.sideEnabled, activity.cardLoader);
					}
				}
			}

			//Card deletion
			ReviewCardFragment review = ((ReviewCardFragment) activity.pagerAdapter.getFragment(newPage));
			
			// The card is removed at the same index from the adapter and the loader, so both lists
			// must stay aligned; cardCount is read before removal so the folding uses the old
			// cycle length.
			if (review != null && review.isDone()) {
				int cardCount = activity.pagerAdapter.getCardCount();
				int cardIndex = newPage % cardCount;
				CardItem card = activity.cardLoader.getCardAt(cardIndex);
				CardsDatabase db = CardsDatabase.getInstance(activity);
				activity.pagerAdapter.removeCard(cardIndex);
				activity.cardLoader.removeCard(cardIndex);
				activity.pagerAdapter.notifyDataSetChanged();
				
				// Each of the card's three copies (cardIndex, + cardCount, + 2 * cardCount) that lies
				// before the current page shifts the current index down by one.
				currentPage -= (currentPage - cardIndex + cardCount - 1) / cardCount;
				// Example: 6 pages per cycle, card 2 done, pager on 14: (14 - 2 + 5) / 6 = 2
				// copies lie before it, so the pager moves to 12 without animation before the
				// database row is deleted.
				activity.pager.setCurrentItem(currentPage, false);
				db.deleteCard(card.getId(), 
						activity.categoryId, activity.moduleId);
			}

			activity.pager.setPagingEnabled(true);
			activity.pagingAllowed = true;

			// The face flag resets only when the settle landed on a different page.
			if (newPage != currentPage) activity.frontFaced = activity.sideEnabled;

			activity.optionsTray.hideTray();


			lastPage = currentPage;

			//Simulating infinite carousel loops...
			int third = activity.pagerAdapter.getCount()/3;
			if(third > 0 && currentPage >= third*2){
				int target = (currentPage % third) + third*1;

				activity.pager.setCurrentItem(target, false);
			} else if (currentPage < third*1){
				int target = (currentPage % third) + third*1;

				activity.pager.setCurrentItem(target, false);
			}
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			//Page starts to be moving
			activity.optionsTray.cancelTray();

			// Dragging and settling both clear pagingAllowed, which blocks card taps and deletion
			// until the next idle state sets it again.
			if (activity.pagingAllowed) {
				activity.pagingAllowed = false;
			}

			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			//Page is scrolling automagically without touch
			activity.optionsTray.cancelTray();

			if (activity.pagingAllowed) {
				activity.pagingAllowed = false;
			}
			break;
		}
	}




	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}



	@Override
	public void onPageSelected(int pos) {
		// A jump of more than one page, such as a setCurrentItem call, is taken as the new base;
		// single steps leave lastPage to the idle handler.
		if (Math.abs(pos-lastPage) > 1) lastPage = pos;


	}
}
