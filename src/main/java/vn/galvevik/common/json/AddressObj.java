package vn.galvevik.common.json;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * An address with its extra info and position, passed in fragment arguments. The position is kept
 * as two numbers because LatLng is not Serializable; both are null when no position is set.
 */
public class AddressObj implements Serializable {

    private String address;
    private String moreInfo;
    private Double latitude;
    private Double longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public LatLng getLatLng() {
        return latitude == null ? null : new LatLng(latitude, longitude);
    }

    public void setLatLng(LatLng latLng) {
        latitude = latLng == null ? null : latLng.latitude;
        longitude = latLng == null ? null : latLng.longitude;
    }
}
