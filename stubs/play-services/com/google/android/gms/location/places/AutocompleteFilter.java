package com.google.android.gms.location.places;

/**
 * Stand-in for the Play services AutocompleteFilter. The app passes null (no filter), so it
 * holds nothing.
 */
public final class AutocompleteFilter {
}
