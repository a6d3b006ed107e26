/*
 * Orders ItemInfo records by ascending position, using the difference of their positions.
 */
package com.renlalix.view;

import java.util.Comparator;

class ItemPositionComparator implements Comparator<ItemInfo> {

	@Override
	public int compare(final ItemInfo lhs, final ItemInfo rhs) {
		return lhs.position - rhs.position;
	}

}
