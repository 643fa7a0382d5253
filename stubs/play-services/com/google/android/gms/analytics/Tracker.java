package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Play services Tracker: hits are written to the log with the current screen
 * name, nothing is sent.
 */
public final class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d(GoogleAnalytics.TAG, "hit on screen " + screenName + ": " + hit);
    }
}
