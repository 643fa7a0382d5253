package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Play services BitmapDescriptor: holds the decoded marker image.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in plumbing: the MapView shows this image for a marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
