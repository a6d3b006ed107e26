/*
 * Checks whether the owning view's current text, drawn at a trial size, fits inside a given
 * rectangle, returning -1 for a fit and 1 otherwise. Each call writes into the view's shared
 * workPaint and tempBounds, so it overwrites both and leaves workPaint at the last size tried.
 * Text with maxLines 1 is measured straight from the paint; other text is wrapped by a
 * StaticLayout at the view's availableWidth and line spacing.
 */
package com.renlalix.view;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

class AutofitTextChecker implements TextFitCheck {
	final AutofitTypefaceTextView view;

	AutofitTextChecker(AutofitTypefaceTextView view) {
		this.view= view;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public int fitsWithin(int size, RectF visible) {
		// Starts as 1, so every early return reports a miss.
		int result= 1;
		
		view.workPaint.setTextSize(size);
		String text= view.getText().toString();
		boolean singleLine= view.getMaxLines() == 1;
		if (singleLine) {
			view.tempBounds.bottom= view.workPaint.getFontSpacing();
			view.tempBounds.right= view.workPaint.measureText(text);
		} else {
			StaticLayout layout = new StaticLayout(text,
					view.workPaint,
					view.availableWidth,
					Layout.Alignment.ALIGN_NORMAL,
					view.spacingMultiplier, 
					view.spacingAdd, 
					true);

			// A maxLines of -1 skips this test; otherwise wrapping into more lines than allowed is
			// a miss.
			if (view.getMaxLines() != -1 && layout.getLineCount() > view.getMaxLines()) {
				return result;
			}

			if (view.fitDisabled) {
				// a line break inside a word means the text does not fit
				for (int i= 1; i < layout.getLineCount(); i++) {
					int pos= layout.getLineStart(i);
					// A wrap where neither the line's first character nor the one before it is
					// whitespace has split a word, e.g. "hello" broken into "hel" and "lo".
					if(!Character.isWhitespace(text.charAt(pos)) &&
							!Character.isWhitespace(text.charAt(pos-1))) {
						return result;
					}
				}
			}
			
			view.tempBounds.bottom= layout.getHeight();

			int maxWidth= -1;
			// The box width is the widest line, truncated to int.
			for (int i= 0; i < layout.getLineCount(); i++) {
				if (maxWidth < layout.getLineWidth(i)) {
					maxWidth= (int) layout.getLineWidth(i);
				}
			}
			view.tempBounds.right= maxWidth;
		}
		
		// Places the measured box at the origin, so it fits only if visible covers 0,0 through the
		// text's width and height.
		view.tempBounds.offsetTo(0, 0);
		result = visible.contains(view.tempBounds) ? -1 : 1;

		return result;
	}
}
