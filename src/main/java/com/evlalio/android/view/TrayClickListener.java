/*
 * Click handler that opens a closed tray or closes an expanded one with animation.
 */
package com.evlalio.android.view;

import android.view.View;

class TrayClickListener implements View.OnClickListener {
    final SlidingTray tray;

    TrayClickListener(SlidingTray tray) {this.tray = tray;}

    @Override
    public void onClick(View v) {
        // A locked tray ignores clicks entirely.
        if (!tray.locked) {
            if (tray.expanded)
                tray.animateClose();
            else
                tray.animateOpen();
        }
    }
}
