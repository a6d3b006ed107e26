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
		// The exam opens only when countDeferred with false is non-zero. Otherwise a toast
		// appears.
		long count = db.countDeferred(activity.categoryId, activity.moduleId, false);
		if (count == 0)
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.review_module_empty), Toast.LENGTH_SHORT).show();
		else
		{
			// These extra keys must match the ones ExamActivity reads. front_view passes the
			// current card side.
			Intent i = new Intent(activity.context, ExamActivity.class);
			i.putExtra("category", activity.category);
			i.putExtra("module", activity.module);
			i.putExtra("categoryId", activity.categoryId);
			i.putExtra("moduleId", activity.moduleId);
			i.putExtra("exam_code", 2);
			i.putExtra("module_type", activity.moduleType.code);
			i.putExtra("front_view", activity.sideFlag);
			// Request code 2 marks this result in the activity's result handling.
			activity.startActivityForResult(i, 2);
		}
	}
}
