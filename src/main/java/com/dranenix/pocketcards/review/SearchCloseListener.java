/*
 * Click handler that closes the search activity by finishing it; the card fragment attaches it to
 * each card's cross button.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

public class SearchCloseListener implements View.OnClickListener
{
    final ReviewSearchActivity activity;
    
    public SearchCloseListener(ReviewSearchActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
