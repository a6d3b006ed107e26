/*
 * Toggles the deferred flag of the card at this button's position in the search results. It writes
 * the opposite flag to the database, updates the in-memory card to match and swaps the button's
 * state so that its label follows.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

import com.dranenix.pocketcards.cards.CardItem;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.renlalix.view.TextImageButton;

public class SearchToggleListener implements View.OnClickListener
{
    final ReviewSearchActivity activity;
    /**
     * Pager index of the card, fixed when the fragment creates the listener.
     */
    private int position;
    
    SearchToggleListener(ReviewSearchActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        System.out.println("Pressed");
        CardItem item = this.activity.cardLoader.getCardAt(this.position);
        TextImageButton button = (TextImageButton)v;
        CardsDatabase database = CardsDatabase.getInstance(this.activity);
        // Both branches swap the button, so its state stays paired with the flag set up in
        // ReviewCardFragment, where a deferred card starts in the swapped state.
        if (item.isDeferred())
        {
            database.setDeferred(
                    item.getCategoryId(),
                    item.getModuleId(),
                    item.getId(),
                    false
            );
            item.setDeferred(false);
            button.swapStates();
        }
        else
        {
            database.setDeferred(
                    item.getCategoryId(),
                    item.getModuleId(),
                    item.getId(),
                    true
            );
            item.setDeferred(true);
            button.swapStates();
        }
    }
}
