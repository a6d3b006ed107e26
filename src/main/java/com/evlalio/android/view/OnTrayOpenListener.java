/*
 * Single-method callback for the tray being opened.
 */
package com.evlalio.android.view;

public interface OnTrayOpenListener {
    void onOpen();
}
