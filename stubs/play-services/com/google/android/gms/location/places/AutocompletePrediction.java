package com.google.android.gms.location.places;

/**
 * Stand-in for the Play services AutocompletePrediction: one suggestion of the place web service.
 */
public final class AutocompletePrediction {
    private final String placeId;
    private final String description;

    AutocompletePrediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }
}
