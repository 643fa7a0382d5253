package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Play services CameraUpdate: a new centre and/or zoom level; what it leaves
 * out stays as it was.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    /** target null or zoom NaN: keep the camera's own. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** As on the real map, each new position has a LatLng of its own (the app compares by reference). */
    CameraPosition apply(CameraPosition from) {
        LatLng t = target != null ? target : from.target;
        return new CameraPosition(new LatLng(t.latitude, t.longitude), Float.isNaN(zoom) ? from.zoom : zoom);
    }
}
