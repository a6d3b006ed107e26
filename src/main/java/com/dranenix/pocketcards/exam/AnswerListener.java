/*
 * Records each answer in the activity's shared list and unlocks forward swiping. Once the last
 * question is answered, it collects the ids of correctly answered cards and refreshes the summary
 * page.
 */
package com.dranenix.pocketcards.exam;

import com.dranenix.pocketcards.cards.CardItem;

import java.util.List;

public class AnswerListener implements AnswerCallback {
    final ExamActivity activity;

    public AnswerListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnswerSelected(int position, boolean isRight) {
        this.activity.answers.set(position, isRight);
        this.activity.pager.setSwipeableRight(true);
        // Only the last card's answer starts the tally. The answers list follows card order, so
        // answers.get(i) pairs with cards.get(i).
        if (position == activity.pagerAdapter.getItemCount() - 1) {
            List cards = this.activity.cardLoader.getCards();
            if (this.activity.answers.size() != 0) {
                for (int i = 0; i < this.activity.answers.size(); i++) {
                    if ((Boolean) this.activity.answers.get(i)) {
                        this.activity.answeredIds.add(((CardItem) cards.get(i)).getId());
                    }
                }
            }

            activity.updateEndPage();
        }
    }

}
