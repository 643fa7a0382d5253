package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services MapsInitializer: keeps the application context that
 * BitmapDescriptorFactory decodes marker images with. Every MapView calls it too.
 */
public final class MapsInitializer {
    private static Context context;

    public static synchronized int initialize(Context c) {
        context = c.getApplicationContext();
        return ConnectionResult.SUCCESS;
    }

    /** Stand-in plumbing for BitmapDescriptorFactory. */
    public static synchronized Context getContext() {
        return context;
    }
}
