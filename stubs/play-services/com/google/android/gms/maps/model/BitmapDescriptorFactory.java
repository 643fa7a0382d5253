package com.google.android.gms.maps.model;

import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Stand-in for the Play services BitmapDescriptorFactory: decodes a drawable resource with the
 * context captured by MapsInitializer (which every MapView also calls), so, as with the real
 * factory, a map or MapsInitializer.initialize must come first.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(
                BitmapFactory.decodeResource(MapsInitializer.getContext().getResources(), resourceId));
    }
}
