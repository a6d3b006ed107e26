/*
 * Opens the deferred-cards screen for the current category and module, passing their names, ids
 * and the module type code. If the database reports no rows for that module, it only shows a
 * toast.
 */
package com.dranenix.pocketcards.review;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;

class DeferredListClickListener implements android.view.View.OnClickListener {
	DeferredListClickListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public void onClick(View v) {
		CardsDatabase db = CardsDatabase.getInstance(activity.context);
		// A zero row count stops here, so the other screen is not started.
		if (db.getRowCount(activity.categoryId, activity.moduleId) == 0)
		{
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.deferred_list_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(activity, ReviewDeferredActivity.class);
		intent.putExtra("category", activity.category);
		intent.putExtra("module", activity.module);
		intent.putExtra("categoryId", activity.categoryId);
		intent.putExtra("moduleId", activity.moduleId);
		intent.putExtra("module_type", activity.moduleType.code);
		// Request code 0 marks the result that comes back to ReviewActivity from this screen.
		activity.startActivityForResult(intent, 0);
	}
}
