/*
 * Handles the button that grows the review set by ten cards through the activity's card
 * controller. When advanceBy reports no change, a toast explains why: an empty module when the
 * mode count is zero, a full set otherwise. When the set did change, the pager returns to the page
 * it showed and the set-size label in the options tray is refreshed.
 */
package com.dranenix.pocketcards.review;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

class AddToReviewListener implements View.OnClickListener
{

    final ReviewActivity activity;

    AddToReviewListener(ReviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Read before advancing so that the same page can be restored once the pager's cards have
        // been reloaded.
        int position = (activity.pager.getCurrentItem() == activity.pagerAdapter
                .getExtraPageIndex()) ? activity.pagerAdapter.getExtraPageIndex()
                : activity.pager.getCurrentItem();
        boolean changed = activity.cardController.advanceBy(10);
        if (!changed && activity.cardController.getModeCount() == 0)
        {
            Toast.makeText(
                    activity.context,
                    activity.context.getResources().getString(R.string.review_module_empty),
                    Toast.LENGTH_SHORT).show();
        } else if (!changed && activity.cardController.getModeCount() != 0)
        {
            Toast.makeText(
                    activity.context,
                    activity.context.getResources().getString(
                            R.string.review_set_full), Toast.LENGTH_SHORT)
                    .show();
        } else
        {
            // Jumps without animation, so the reload does not appear as a page swipe.
            activity.pager.setCurrentItem(position, false);
            ((TextView) activity.optionsTray.findViewById(R.id.optionsChSetNum))
                    .setText(String.valueOf(activity.cardController
                            .getSize()));
        }
        // Runs after every outcome, including both toasts, so the set buttons match the
        // controller's new state.
        activity.updateSetButtons();
    }
}
