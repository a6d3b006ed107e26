/*
 * Starts another round from the summary page. It empties the current adapter, rebuilds the card
 * list for the exam mode, resets answers and installs a fresh adapter at the first page. When no
 * cards remain, it shows a toast instead.
 */
package com.dranenix.pocketcards.exam;

import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;

import java.util.Iterator;
import java.util.List;

public class RepeatClickListener implements View.OnClickListener {
    final ExamActivity activity;

    public RepeatClickListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List cards = this.activity.cardLoader.getCards();

        this.activity.pagerAdapter.clearItems();
        this.activity.pager.setCurrentItem(this.activity.pagerAdapter.getItemCount(), false);

        // Mode 2 loads up to 50 new cards, excluding answeredIds; once 50 or more ids have been
        // collected, it clears the cards instead.
        if (this.activity.examCode == 2) {
            if (this.activity.answeredIds.size() >= 50) {
                this.activity.cardLoader.clearCards();
            } else {
                this.activity.cardLoader.loadCardsInSet(
                        this.activity.categoryId,
                        this.activity.moduleId,
                        50,
                        this.activity.answeredIds, true);
            }
        } else if (this.activity.examCode == 1) {
            // Mode 1 walks the answers alongside the cards and removes each correctly answered
            // card: answers [true, false, true] keep only the second card.
            Iterator iter = cards.iterator();
            for (int i = 0; i < this.activity.answers.size(); i++) {
                iter.next();
                if ((Boolean) this.activity.answers.get(i)) {
                    iter.remove();
                }
            }
        }


        List nextCards = this.activity.cardLoader.getCards();
        // Runs after the reload so the answers list takes the new card count.
        this.activity.resetAnswers();

        if (nextCards.size() == 0) {
            Toast
                    .makeText(
                            this.activity.context,
                            this.activity.context.getResources().getString(R.string.exam_everything_right),
                            Toast.LENGTH_LONG).show();
            // Returning here leaves the cleared adapter in place, showing only the summary page.
            return;
        }
        this.activity.pagerAdapter = new ExamPagerAdapter(
                this.activity.getSupportFragmentManager(), nextCards, this.activity.frontView);



        this.activity.pager.setAdapter(this.activity.pagerAdapter);
        // Jumps to the new summary index, scrolls back to page 0 with animation, and relocks
        // rightward swiping for the first question.
        this.activity.pager.setCurrentItem(this.activity.pagerAdapter.getItemCount(), false);
        this.activity.pager.setCurrentItem(0, true);
        this.activity.pager.setSwipeableRight(false);
    }

}
