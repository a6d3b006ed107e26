/*
 * Holds one view's fitted text size and the height given to it.
 */
package com.renlalix.autofit;

public class FittedSize {
	public float height;
	public float textSize;
}
