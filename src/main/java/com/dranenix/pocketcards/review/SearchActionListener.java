/*
 * Handles the search box's editor action: on Done or an Enter press it hides the keyboard, drops
 * focus and checks the text. Non-blank text is counted across six card fields for the current
 * category and module. A match opens the search results screen with the query and the module type,
 * while no match or blank text shows a toast.
 */
package com.dranenix.pocketcards.review;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.R;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;

class SearchActionListener implements TextView.OnEditorActionListener {
	SearchActionListener(ReviewActivity parent)
	{
		this.activity = parent;
	}
	
	final ReviewActivity activity;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		boolean handled = false;
		
		// Search on the Done action or on an Enter key press
		if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.clearFocus();
			// Only spaces are stripped before the emptiness check, so a query of only spaces
			// counts as blank, but other whitespace does not.
			if (v.getText() != null && !v.getText().toString().replace(" ", "").equals(""))
			{
				CardsDatabase db = CardsDatabase.getInstance(activity.context);
				String[] flds = new String[] { "Field1", "Field2", "Field3", "Field4", "Field5", "Field6" };
				long count = db.countByColumns(activity.categoryId, activity.moduleId, flds, v.getText().toString());
				if (count == 0)
					Toast.makeText(activity.context, activity.context.getResources().getString(R.string.search_no_results), Toast.LENGTH_SHORT).show();
				else
				{
					// The module type is read from the database here rather than taken from the
					// activity's own field.
					LicenseType moduleType = db.getModule(activity.categoryId, activity.moduleId).type;
					Intent si = new Intent(activity.context, ReviewSearchActivity.class);
					si.putExtra("category", activity.category);
					si.putExtra("module", activity.module);
					si.putExtra("categoryId", activity.categoryId);
					si.putExtra("moduleId", activity.moduleId);
					si.putExtra("search", v.getText().toString());
					si.putExtra("module_type", moduleType.code);
					activity.startActivityForResult(si, 3);
				}
			}
			else
				Toast.makeText(activity.context, activity.context.getResources().getString(R.string.search_enter_text), Toast.LENGTH_SHORT).show();
			// Any Done or Enter action is reported as handled, even when it ends in a toast; other
			// actions return false, so the editor keeps its default behaviour.
			handled = true;
		}
		
		return handled;
	}
}
