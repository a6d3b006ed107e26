/*
 * Starts an exam for the current category and module when countDeferred with false reports at
 * least one card; otherwise it shows the empty-module toast.
 */
package com.dranenix.pocketcards.review;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.exam.ExamActivity;

class ExamClickListener implements View.OnClickListener{
	ExamClickListener(ReviewActivity parent) { this.activity = parent; }
	
	final ReviewActivity activity;
	
	@Override
	public void onClick(View v) {
		CardsDatabase db = CardsDatabase.getInstance(activity.context);
		// Only zero blocks the exam; any other count, including one, starts it.
		long count = db.countDeferred(activity.categoryId, activity.moduleId, false);
		if (count == 0)
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_module_empty), Toast.LENGTH_SHORT).show();
		else
		{
			Intent intent = new Intent(activity.context, ExamActivity.class);
			intent.putExtra("category", activity.category);
			intent.putExtra("module", activity.module);
			intent.putExtra("categoryId", activity.categoryId);
			intent.putExtra("moduleId", activity.moduleId);
			// Exam code 2 and request code 2 are fixed here, and front_view carries the current
			// side choice from sideFlag.
			intent.putExtra("exam_code", 2);
			intent.putExtra("module_type", activity.moduleType.code);
			intent.putExtra("front_view", activity.sideFlag);
			activity.startActivityForResult(intent, 2);
		}
	}
}
