package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for the Play services Marker: a marker of one GoogleMap. Changes and removal are
 * reported to the map, whose MapView shows the marker as a clickable child view tagged with it.
 */
public final class Marker {
    private final String id;
    private final GoogleMap map;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float rotation;

    /** Stand-in plumbing: made by GoogleMap.addMarker. */
    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.map = map;
        this.icon = options.getIcon();
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        map.changed();
    }

    /** Stand-in plumbing: the image the MapView shows. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.removed(this);
    }
}
