package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services GoogleMap (no map renderer here). It keeps its markers,
 * polylines, camera and settings, and its MapView shows them. Camera moves report the new
 * position to the camera-change listener on the main looper. With the my-location layer on and
 * the view resumed, fixes of the platform LocationManager (GPS and network) go to the
 * my-location listener; getMyLocation is the last known GPS fix, else the network one.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private int nextMarkerId;
    private boolean myLocationEnabled;
    private boolean resumed;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, this);
        polylines.add(line);
        changed();
        return line;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        changed();
    }

    /** Stand-in plumbing: a Marker or Polyline of this map was removed. */
    public void removed(Object markerOrPolyline) {
        markers.remove(markerOrPolyline);
        polylines.remove(markerOrPolyline);
        changed();
    }

    /** Stand-in plumbing: something shown changed, the MapView updates. */
    public void changed() {
        view.refresh();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Moves at once; the listener and the callback's onFinish follow on the main looper. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        final CameraPosition position = update.apply(camera);
        camera = position;
        changed();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on a marker's view in the MapView. */
    void markerTapped(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        listenForFixes();
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        listenForFixes();
    }

    private void listenForFixes() {
        LocationManager lm = locationManager();
        lm.removeUpdates(fixes);
        if (myLocationEnabled && resumed) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.getAllProviders().contains(provider)) {
                    lm.requestLocationUpdates(provider, 1000, 0, fixes, Looper.getMainLooper());
                }
            }
        }
    }

    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager lm = locationManager();
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
