package com.evlalio.android.view;

import android.os.Handler;
import android.os.Message;

class TrayHandler extends Handler {
    final SlidingTray tray;

    TrayHandler(SlidingTray tray) {this.tray = tray;}

    public void handleMessage(Message m) {
        switch (m.what) {
            // Message code 1000 runs one animation step; other codes are ignored.
            case 1000:
                tray.doAnimation();
                break;
        }
    }
}
