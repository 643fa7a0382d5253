package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services Result: an answer that carries its Status.
 */
public interface Result {
    Status getStatus();
}
