/*
 * Holds one pager page's object, adapter position, scrolling flag, width factor and offset.
 */
package com.renlalix.view;

class ItemInfo {
	Object object;
	int position;
	boolean scrolling;
	float widthFactor;
	float offset;
}
