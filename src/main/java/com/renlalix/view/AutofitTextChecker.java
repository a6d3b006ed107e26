package com.renlalix.view;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

class AutofitTextChecker implements TextFitCheck {
	final AutofitTypefaceTextView tv;

	AutofitTextChecker(AutofitTypefaceTextView tv) {
		this.tv= tv;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public int fitsWithin(int size, RectF visible) {
		int res= 1;
		
		tv.workPaint.setTextSize(size);
		String test= tv.getText().toString();
		boolean singleLine= tv.getMaxLines() == 1;
		// Single line: the height is one line's font spacing and the width is the whole text
		// measured unwrapped.
		if (singleLine) {
			tv.tempBounds.bottom= tv.workPaint.getFontSpacing();
			tv.tempBounds.right= tv.workPaint.measureText(test);
		} else {
			StaticLayout layout = new StaticLayout(test,
					tv.workPaint,
					tv.availableWidth,
					Layout.Alignment.ALIGN_NORMAL,
					tv.spacingMultiplier, 
					tv.spacingAdd, 
					true);

			// -1 means no line limit. Wrapping to more lines than allowed never fits.
			if (tv.getMaxLines() != -1 && layout.getLineCount() > tv.getMaxLines()) {
				return res;
			}

			if (tv.fitDisabled) {
				// a line break inside a word means the text does not fit
				for (int i= 1; i < layout.getLineCount(); i++) {
					int pos= layout.getLineStart(i);
					if(!Character.isWhitespace(test.charAt(pos)) &&
							!Character.isWhitespace(test.charAt(pos-1))) {
						return res;
					}
				}
			}
			
			tv.tempBounds.bottom= layout.getHeight();

			int maxWidth= -1;
			for (int i= 0; i < layout.getLineCount(); i++) {
				if (maxWidth < layout.getLineWidth(i)) {
					maxWidth= (int) layout.getLineWidth(i);
				}
			}
			tv.tempBounds.right= maxWidth;
		}
		
		// The bounds are anchored at the origin, so the check compares sizes when visible also
		// starts at (0, 0).
		tv.tempBounds.offsetTo(0, 0);
		res = visible.contains(tv.tempBounds) ? -1 : 1;

		return res;
	}
}
