package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Play services availability check, as the app calls it (the served library
 * checks the package's Google signature, which no test device has): the services are available
 * (0) when their package is installed on the device, else missing (1), a problem the user can
 * resolve.
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public static boolean isUserRecoverableError(int resultCode) {
        // Only 1 counts as recoverable here; the library also counts 2, 3 and 9.
        return resultCode == 1;
    }

    public static Dialog getErrorDialog(int resultCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + resultCode).create();
    }
}
