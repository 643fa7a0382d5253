package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services Polyline: a line of one GoogleMap, drawn by its MapView until
 * removed.
 */
public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Stand-in plumbing: made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options, GoogleMap map) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.removed(this);
    }
}
