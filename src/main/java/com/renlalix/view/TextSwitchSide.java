/*
 * Names the two sides, left and right, of a text switch.
 */
package com.renlalix.view;

public enum TextSwitchSide {
	LEFT, RIGHT
}
