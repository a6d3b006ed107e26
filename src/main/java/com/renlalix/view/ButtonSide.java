/*
 * Names the two sides, left and right, that a button can take.
 */
package com.renlalix.view;

public enum ButtonSide {
	LEFT, RIGHT
}
