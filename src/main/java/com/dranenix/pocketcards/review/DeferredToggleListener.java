/*
 * Handles the return button on a card in the deferred review. It clears the card's deferred flag
 * in the database and in memory. It then either fades the empty layout in over the pager, when
 * this was the only card left, or marks the fragment done and scrolls to a neighbouring card.
 * Taps, toggles and paging stay blocked until the page change listener sees the pager settle.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.renlalix.view.TextImageButton;

public class DeferredToggleListener implements View.OnClickListener {
    final ReviewDeferredActivity activity;
    /**
     * Pager index of the card this button belongs to, fixed when the fragment creates the
     * listener.
     */
    private int position;

    DeferredToggleListener(ReviewDeferredActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A click while pagingAllowed is false, such as during a drag or right after a previous
        // return, is ignored.
        if (activity.pagingAllowed) {
            ((TextImageButton)v).swapStates();
            activity.pagingAllowed = false;
            activity.pager.setPagingEnabled(false);
            CardItem item = activity.cardLoader.getCardAt(this.position);
            CardsDatabase database = CardsDatabase.getInstance(activity);
            // Only deferred cards are expected here; a card that is not deferred makes the click
            // throw a RuntimeException.
            if (item.isDeferred()) {
                database.setDeferred(
                        item.getCategoryId(),
                        item.getModuleId(),
                        item.getId(),
                        false
                );
                item.setDeferred(false);
                // A count of 1 means this was the only card in the pager, so there is no neighbour
                // to scroll to.
                if (activity.pagerAdapter.getCount() == 1) {
                    // Last deferred card returned: fade in the empty layout over the pager
                    View layout = activity.findViewById(R.id.deferredEmptyLayout);
                    // Both alphas are set to their animation start values before the layout is
                    // shown, so it does not flash at full opacity before the fade begins.
                    ViewHelper.setAlpha(layout, 0F);
                    layout.setVisibility(View.VISIBLE);
                    layout.bringToFront();
                    View pager = activity.findViewById(R.id.pager);
                    ViewHelper.setAlpha(pager, 1F);
                    ValueAnimator fadeInLayout = ObjectAnimator.ofFloat(
                            layout, "alpha", new float[]{0F, 1F}
                    );
                    ValueAnimator fadeOutPager = ObjectAnimator.ofFloat(
                            pager, "alpha", new float[]{1F, 0F}
                    );
                    fadeInLayout.start();
                    fadeOutPager.start();
                    // The menu button on the empty layout is the only way out once the pager has
                    // faded away.
                    activity.findViewById(R.id.deferredMenuBut).setOnClickListener(
                            new DeferredMenuListener(this)
                    );
                } else {
                    ((ReviewCardFragment)activity.pagerAdapter.getFragment(this.position)).markDone();
                    // The last page scrolls back one and any other page scrolls forward one; for
                    // example, with 5 cards, position 4 goes to 3 and position 1 goes to 2.
                    if (this.position == activity.pagerAdapter.getCount() - 1) {
                        this.activity.pager.setCurrentItem(this.position - 1, true);
                    }
                    else {
                        this.activity.pager.setCurrentItem(this.position + 1, true);
                    }
                    activity.pagingAllowed = false;
                }
            }
            else {
                throw new RuntimeException();
            }
        }
    }
}
