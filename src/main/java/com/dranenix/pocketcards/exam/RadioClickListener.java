/*
 * Handles a choice. It marks the clicked radio on and the others disabled-off, then compares the
 * chosen text with the right answer. It fades in a check or a cross, plus a check on the correct
 * option when the choice was wrong. It then locks every radio and reports the result through the
 * fragment's callback.
 */
package com.dranenix.pocketcards.exam;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dranenix.pocketcards.R;

class RadioClickListener implements View.OnClickListener {
    final QuestionFragment fragment;

    RadioClickListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((ImageView) v).setImageResource(
                R.drawable.apptheme_btn_radio_on_holo_light
        );

        // The clicked radio's index also selects the answer text and indicator, because
        // QuestionFragment builds all three lists in the same order.
        int answerID = this.fragment.radioButtons.indexOf(v);

        // Stored so the page can replay this choice after recreation.
        this.fragment.selectedIndex = answerID;

        for (Object radio : this.fragment.radioButtons) {
            if (!((ImageView) radio).equals(v)) {
                ((ImageView) radio).setImageResource(
                        R.drawable.apptheme_btn_radio_off_disabled_holo_light
                );
            }
        }

        boolean isRightAnswer;

        ImageView indicatorView = (ImageView) this.fragment.indicatorViews.get(answerID);

        long duration = this.fragment
                .getActivity()
                .getResources()
                .getInteger(R.integer.appear_duration);

        // Right or wrong is decided by comparing the displayed text with rightAnswer, so any
        // option whose text equals it counts as right.
        if (((TextView) this.fragment.answerViews.get(answerID)).getText()
                .toString().equals(this.fragment.rightAnswer)
                ) {
            isRightAnswer = true;
            ValueAnimator anim = ObjectAnimator.ofFloat(
                    indicatorView, "alpha", new float[]{0.f, 1.f}
            );
            indicatorView.setImageResource(
                    R.drawable.check_right
            );
            anim.setDuration(duration);
            anim.start();
        } else {

            ((ImageView) this.fragment
                    .indicatorViews
                    .get(answerID)
            ).setImageResource(R.drawable.check_wrong);

            ValueAnimator anim = ObjectAnimator.ofFloat(
                    indicatorView, "alpha", new float[]{0.f, 1.f}
            );
            anim.setDuration(duration);
            isRightAnswer = false;
            // The correct option's indicator is located by its index in answerOptions, which the
            // shown layout order is taken to follow.
            int rightIndex = this.fragment.answerOptions.indexOf(this.fragment.rightAnswer);
            ImageView indicator = (ImageView) this.fragment.indicatorViews.get(rightIndex);
            indicator.setImageResource(
                    R.drawable.check_right
            );
            ValueAnimator rightAnim = ObjectAnimator.ofFloat(
                    indicator, "alpha", new float[]{0.f, 1.f}
            );
            rightAnim.setDuration(duration);
            rightAnim.start();
            anim.start();
        }

        // After one answer every radio is unclickable, which AnswerTextClickListener checks before
        // forwarding taps.
        for (Object radio : this.fragment.radioButtons) {
            ((ImageView) radio).setClickable(false);
        }

        // answerCallback is assigned in onCreateView; without it the result is shown but not
        // recorded.
        if (this.fragment.answerCallback != null) {
            this.fragment.answerCallback.onAnswerSelected(this.fragment.position,
                    isRightAnswer);
        }
    }

}
