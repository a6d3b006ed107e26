/*
 * Click handler that closes the deferred review activity by finishing it; the card fragment
 * attaches it to each card's cross button.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

public class DeferredCloseListener implements View.OnClickListener
{
    final ReviewDeferredActivity activity;

    public DeferredCloseListener(ReviewDeferredActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
