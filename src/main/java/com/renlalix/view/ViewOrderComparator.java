package com.renlalix.view;

import android.view.View;

import java.util.Comparator;

class ViewOrderComparator implements Comparator<View> {

	@Override
	public int compare(View lhs, View rhs) {
		final LayoutParams llp = (LayoutParams) lhs.getLayoutParams();
        final LayoutParams rlp = (LayoutParams) rhs.getLayoutParams();
        if (llp.isDecor != rlp.isDecor) {
            return llp.isDecor ? 1 : -1;
        }
        return llp.childIndex - rlp.childIndex;
	}

}
