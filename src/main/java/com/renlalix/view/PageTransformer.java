package com.renlalix.view;

import android.view.View;

public interface PageTransformer {
	/**
	 * Apply a property transformation to the given page.
	 * 
	 * @param page
	 *            Apply the transformation to this page
	 * @param position
	 *            Position of the page within the pager
	 */
	public void transformPage(View page, float position);
}
