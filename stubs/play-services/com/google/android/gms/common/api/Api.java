package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services Api: a token naming an API for GoogleApiClient.Builder.addApi.
 * The stand-in client offers every API, so the token carries nothing.
 */
public final class Api {
}
