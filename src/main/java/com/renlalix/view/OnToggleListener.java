/*
 * Callback interface reporting a toggle's boolean pushed state through one method.
 */
package com.renlalix.view;

public interface OnToggleListener {
	void onToggleStateChanged(final boolean pushed);
}
