/*
 * Callback pair for the tray reaching its open or closed state.
 */
package com.evlalio.android.view;

public interface TrayStateListener {
    void onTrayOpen();
    void onTrayClose();
}
