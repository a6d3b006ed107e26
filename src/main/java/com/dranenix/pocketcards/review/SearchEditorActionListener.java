/*
 * Runs a card search from the search field of the custom review screen. On Done or Enter it hides
 * the keyboard and clears focus, then counts matches for the typed text across six card columns of
 * the current module. No matches or blank text show a toast; otherwise it opens
 * ReviewSearchActivity with the module identity, search text and type code, expecting a result
 * under request code 3.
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

class SearchEditorActionListener implements TextView.OnEditorActionListener{
	final ReviewCustomActivity activity;
	
	SearchEditorActionListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// IME actions may arrive with a null event, so the key test checks for null first; only
		// the key-down of Enter counts, not its key-up.
		if (actionId == EditorInfo.IME_ACTION_DONE || 
				(event!=null && 
				event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
				event.getAction() == KeyEvent.ACTION_DOWN)){
			InputMethodManager imm = 
					(InputMethodManager)activity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			v.clearFocus();
			// Only spaces are stripped for this test, so text of spaces counts as blank while a
			// tab does not.
			if (v.getText()!=null && 
					!v.getText().toString().replace(" ","").equals("")){
				CardsDatabase db = CardsDatabase.getInstance(activity.context);
				
				String[] colRef = 
						{"Field1","Field2","Field3","Field4","Field5","Field6"};
				
				// Matches are counted before the result screen opens, so a search with no results
				// stays on this screen.
				int results = db.countByColumns(activity.categoryId, 
						activity.moduleId, colRef, v.getText().toString());
				
				if (results == 0){
					Toast.makeText(activity.context, 
							activity.context.getResources().getString(R.string.search_no_results), 
							Toast.LENGTH_SHORT).show();
				} else {
					// The module is read again from the database to pass its type code to the
					// result screen.
					LicenseType moduleType = CardsDatabase.getInstance(activity.context).getModule(
							activity.categoryId, activity.moduleId).type;
					
					Intent intent = new Intent (activity.context, ReviewSearchActivity.class);
					intent.putExtra("category", activity.category);
					intent.putExtra("module", activity.module);
					intent.putExtra("categoryId", activity.categoryId);
					intent.putExtra("moduleId", activity.moduleId);
					intent.putExtra("search", v.getText().toString());
					intent.putExtra("module_type", moduleType.code);
					activity.startActivityForResult(intent, 3);
				}
			} else {
				Toast.makeText(activity.context, 
						activity.context.getResources().getString(R.string.search_enter_text), 
						Toast.LENGTH_SHORT).show();
			}
			// Any Done or Enter is reported handled, even when the text was blank, so the editor
			// does not run its own action.
			handled = true;
		}
		
		return handled;
	}
}
