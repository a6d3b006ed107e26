/*
 * Single-method callback for the tray being dragged.
 */
package com.evlalio.android.view;

public interface OnTrayDragListener {
    void onDrag();
}
