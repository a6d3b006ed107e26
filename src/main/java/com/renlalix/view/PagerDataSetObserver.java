/*
 * Forwards both dataset change and invalidation to the pager's dataSetChanged, so either
 * notification triggers the same refresh.
 */
package com.renlalix.view;

import android.database.DataSetObserver;

class PagerDataSetObserver extends DataSetObserver {

	final ViewPager pager;

	PagerDataSetObserver(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onChanged() {
		pager.dataSetChanged();
	}

	@Override
	public void onInvalidated() {
		pager.dataSetChanged();
	}

}
