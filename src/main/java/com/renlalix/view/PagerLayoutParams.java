/*
 * Layout parameters for pager children: the no-argument form uses MATCH_PARENT for width and
 * height, and the XML form also reads gravity.
 */
package com.renlalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class PagerLayoutParams extends ViewGroup.LayoutParams {

	public boolean isDecor;

	/**
	 * Gravity read from the layout attributes; constants are defined in
	 * {@link android.view.Gravity}.
	 */
	public int gravity;

	float widthFactor = 0.f;

	boolean needsMeasure;

	int position;

	int childIndex;

	public PagerLayoutParams() {
		super(MATCH_PARENT, MATCH_PARENT);
	}

	public PagerLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Gravity is read from index 0 of ViewPager.LAYOUT_ATTRS, falling back to Gravity.TOP when
		// it is absent; the TypedArray is recycled once read.
		final TypedArray attributes = context.obtainStyledAttributes(attrs, ViewPager.LAYOUT_ATTRS);
		gravity = attributes.getInteger(0, Gravity.TOP);
		attributes.recycle();
	}

}
