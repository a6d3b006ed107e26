/*
 * Evens out text sizes in the options tray once it is laid out. Each of the two switch buttons
 * gets the smaller of its own left and right sizes, and the two labels both get the smaller of
 * their two sizes. The listener then removes itself, so this runs on the first global layout only.
 */
package com.dranenix.pocketcards.review;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dranenix.pocketcards.R;
import com.renlalix.view.TextSwitchButton;

class OptionsLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {
	final ReviewCustomActivity activity;
	
	OptionsLayoutListener(ReviewCustomActivity rca){
		this.activity = rca;
	}
	
	@SuppressLint("NewApi")
	private void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
		// removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use the earlier
		// removeGlobalOnLayoutListener, and the lint suppression covers the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
	
	@Override
	public void onGlobalLayout() {
		TextSwitchButton switchButton = 
			(TextSwitchButton) activity.optionsTray.findViewById(R.id.optionsSideBut);
		// The cast truncates, so sizes of 17.8 and 18.2 give 17.
		int minSize = (int) Math.min(switchButton
			.getTextSizeLeft(),switchButton.getTextSizeRight());
		switchButton.setTextSize(minSize);
		
		switchButton = (TextSwitchButton) activity.optionsTray.findViewById(R.id.optionsSortBut);
		minSize = (int) Math.min(switchButton.getTextSizeLeft(),switchButton.getTextSizeRight());
		
		switchButton.setTextSize(minSize);
		
		TextView sideText = (TextView) activity.optionsTray.findViewById(R.id.optionsSideText);
		TextView sortText = (TextView) activity.optionsTray.findViewById(R.id.optionsSortText);
		
		// TextView.getTextSize reports pixels, so the sizes are set back with COMPLEX_UNIT_PX; a
		// plain setTextSize would read the number as scaled pixels.
		float minTextSize = Math.min(sideText.getTextSize(),sortText.getTextSize());
		
		sideText.setTextSize(TypedValue.COMPLEX_UNIT_PX,minTextSize);
		sortText.setTextSize(TypedValue.COMPLEX_UNIT_PX,minTextSize);
		
		// Removing the listener after one pass keeps later layouts from shrinking the text again.
		removeLayoutListener(activity.optionsTray, this);
	}
}
