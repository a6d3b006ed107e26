/*
 * Forwards a tap on an answer's text to the radio button at the same index, so text and radio
 * share one selection path.
 */
package com.dranenix.pocketcards.exam;

import android.view.View;
import android.widget.ImageView;

class AnswerTextClickListener implements View.OnClickListener {
    final QuestionFragment fragment;

    AnswerTextClickListener(QuestionFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ImageView radio = (ImageView) this.fragment.radioButtons.get(this.fragment.answerViews.indexOf(v));

        // Radios are made unclickable once a choice is made, so later taps on the text do nothing.
        if (!radio.isClickable()) return;
        radio.performClick();
    }
}
