package vn.galvevik.common.json;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so any field change alters the computed one.
 */
public class MyLatlngObj implements Serializable {
    public int bestTime;
    public float bestDistance;
    public String seat;
    public LatLng latLng;
}
