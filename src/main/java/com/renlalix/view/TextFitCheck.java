package com.renlalix.view;

import android.graphics.RectF;

/**
 * Interface to test how a view's text fits the view's layout.
 */
interface TextFitCheck {

	/**
	 * Reports whether the text currently displayed in the view fits in the
	 * given bounds when the text size is set to {@code size}.
	 * 
	 * @param size
	 *            a text size (e.g. 12)
	 * @param availableSpace
	 *            bounds to consider
	 * @return -1 if the text fits, 1 otherwise
	 */
	int fitsWithin(int size, RectF availableSpace);

}
