/*
 * Single-method callback for the tray being closed.
 */
package com.evlalio.android.view;

public interface OnTrayCloseListener {
    void onClose();
}
