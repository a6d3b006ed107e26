/*
 * Callback interface that receives an old and a new PagerAdapter through a single method.
 */
package com.renlalix.view;

import android.support.v4.view.PagerAdapter;

interface OnAdapterChangeListener {
	public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
}
