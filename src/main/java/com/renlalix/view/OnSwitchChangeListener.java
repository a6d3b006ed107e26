/*
 * Callback interface reporting a switch's boolean pushed state through one method.
 */
package com.renlalix.view;

public interface OnSwitchChangeListener {
	void onSwitchStateChanged(final boolean pushed);
}
