/*
 * Starts an exam for the current module. When the card controller's mode count is 0 it shows a
 * toast instead; otherwise it passes the module identity and type code, the card ids from
 * moduleStore, the current side and exam code 1 to ExamActivity, expecting a result under request
 * code 1.
 */
package com.dranenix.pocketcards.review;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.exam.ExamActivity;

public class StartExamClickListener implements View.OnClickListener{
	final ReviewActivity activity;
	
	public StartExamClickListener(ReviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.cardController.getModeCount()==0){
			Toast.makeText(activity.context,
					activity.context.getResources().getString(R.string.review_set_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(activity.context, ExamActivity.class);
			intent.putExtra("category", activity.category);
			intent.putExtra("module", activity.module);
			intent.putExtra("categoryId", activity.categoryId);
			intent.putExtra("moduleId", activity.moduleId);
			intent.putExtra("module_type", activity.moduleType.code);
			intent.putExtra("exam_code", 1);
			intent.putExtra("cards_ids", activity.moduleStore.getIds());
			intent.putExtra("front_view", activity.sideFlag);
			activity.startActivityForResult(intent, 1);
		}
	}
}
