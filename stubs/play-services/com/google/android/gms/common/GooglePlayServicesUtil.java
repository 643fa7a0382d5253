package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services GooglePlayServicesUtil. The stand-in classes are built into
 * the app, so Play services is always available (SUCCESS).
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Codes 1-3 (missing, needs update, disabled) are fixed by the user installing or enabling it. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode >= 1 && errorCode <= 3;
    }

    /** A dialog naming the error, null for SUCCESS. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
