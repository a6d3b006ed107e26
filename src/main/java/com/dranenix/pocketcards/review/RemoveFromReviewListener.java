/*
 * A long-press handler that shrinks the review set by ten cards, then refreshes the set buttons.
 * When the controller's mode count is ten or fewer, it leaves the set as it is and shows a "set
 * small" toast instead.
 */
package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

class RemoveFromReviewListener implements View.OnLongClickListener
{

    final ReviewActivity activity;

    RemoveFromReviewListener(ReviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v)
    {
        int position = activity.pager.getCurrentItem();
        int startSize = activity.cardController.getModeCount();
        if (startSize <= 10)
        {
            Toast.makeText(
                    activity.context,
                    activity.context.getResources().getString(
                            R.string.review_set_small), Toast.LENGTH_SHORT)
                    .show();
        } else
        {
            activity.cardController.rewindBy(10);
            // The drop is measured rather than assumed, and the pager moves back by that amount.
            // For example, 25 cards shown at page 12 that shrink to 15 put the pager on page 2.
            int removedCount = startSize - activity.cardController.getModeCount();
            activity.pager.setCurrentItem(position - removedCount, false);
            ((TextView) activity.optionsTray.findViewById(R.id.optionsChSetNum))
                    .setText(String.valueOf(activity.cardController
                            .getSize()));
        }
        activity.updateSetButtons();

        // Returning true marks the long press as consumed.
        return true;
    }

}
