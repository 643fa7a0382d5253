package com.google.android.gms.maps;

/**
 * Stand-in for the Play services UiSettings: keeps the settings the app makes. This map has no
 * built-in my-location button and no gestures of its own, so nothing else reads them.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean scrollGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
