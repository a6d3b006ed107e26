package com.evlalio.android.view;

import android.os.Handler;
import android.os.Message;

class TrayHandler extends Handler {
    final SlidingTray tray;

    TrayHandler(SlidingTray tray) {this.tray = tray;}

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // MSG_ANIMATE runs one animation step; other codes are ignored.
            case SlidingTray.MSG_ANIMATE:
                tray.doAnimation();
                break;
        }
    }
}
