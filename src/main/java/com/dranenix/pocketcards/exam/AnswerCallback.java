/*
 * Lets a question page report which card position was answered and whether the answer was right.
 */
package com.dranenix.pocketcards.exam;

public interface AnswerCallback {

    void onAnswerSelected(int position, boolean isRight);

}
