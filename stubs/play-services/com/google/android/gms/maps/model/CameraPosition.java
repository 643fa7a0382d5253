package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services CameraPosition: the immutable centre and zoom level of a map.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CameraPosition && target.equals(((CameraPosition) o).target)
                && Float.compare(zoom, ((CameraPosition) o).zoom) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * target.hashCode() + Float.hashCode(zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
