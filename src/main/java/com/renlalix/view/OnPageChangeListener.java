/*
 * Callback interface for a pager's page scroll progress, page selection and scroll state changes.
 */
package com.renlalix.view;

public interface OnPageChangeListener {

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels);

	public void onPageSelected(int position);

	public void onPageScrollStateChanged(int state);
}
