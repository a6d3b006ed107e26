/*
 * Closes the exam activity when the cross button on any exam page is tapped.
 */
package com.dranenix.pocketcards.exam;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    final ExamActivity activity;

    public CloseClickListener(ExamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

}
