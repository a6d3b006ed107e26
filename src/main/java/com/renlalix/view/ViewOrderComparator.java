/*
 * Orders pager children by their PagerLayoutParams: every non-decor view comes before every decor
 * view, and within each group views sort by ascending position.
 */
package com.renlalix.view;

import android.view.View;

import java.util.Comparator;

class ViewOrderComparator implements Comparator<View> {

	@Override
	public int compare(View lhs, View rhs) {
		final PagerLayoutParams llp = (PagerLayoutParams) lhs.getLayoutParams();
        final PagerLayoutParams rlp = (PagerLayoutParams) rhs.getLayoutParams();
        if (llp.isDecor != rlp.isDecor) {
            return llp.isDecor ? 1 : -1;
        }
        // Subtracting positions gives the order, e.g. positions 2 and 5 give -3, putting 2 first.
        return llp.position - rlp.position;
	}

}
