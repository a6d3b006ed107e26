package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services availability check, under the name the app calls
 * (Play services are not served by any registry): the services are reported available (0).
 */
public final class h {

    public static int a(Context context) {
        return 0;
    }

    public static boolean b(int resultCode) {
        return false;
    }

    public static Dialog a(int resultCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + resultCode).create();
    }
}
