/*
 * Callback interface reporting a boolean pushed state through one method.
 */
package com.renlalix.view;

public interface OnStateChangeListener {
	public void onStateChanged(final boolean pushed);
}
