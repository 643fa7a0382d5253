package vn.galvevik.common.json;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so any field change alters the computed one. LatLng is not
 * Serializable, so latLng is left out and comes back null.
 */
public class MyLatlngObj implements Serializable {
    public int bestTime;
    public float bestDistance;
    public String seat;
    public transient LatLng latLng;
}
