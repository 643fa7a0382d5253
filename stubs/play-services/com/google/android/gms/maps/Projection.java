package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Play services Projection: a plain linear mapping (no Mercator) with the camera
 * target at the view's centre and 256 * 2^zoom pixels for 360 degrees, as at the equator.
 */
public final class Projection {
    private final CameraPosition camera;
    private final double centreX;
    private final double centreY;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.centreX = width / 2.0;
        this.centreY = height / 2.0;
        this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + (location.longitude - camera.target.longitude) * pixelsPerDegree),
                (int) Math.round(centreY - (location.latitude - camera.target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - centreY) / pixelsPerDegree,
                camera.target.longitude + (point.x - centreX) / pixelsPerDegree);
    }
}
