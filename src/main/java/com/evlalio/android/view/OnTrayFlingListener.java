/*
 * Single-method callback for the tray being flung.
 */
package com.evlalio.android.view;

public interface OnTrayFlingListener {
    void onFling();
}
