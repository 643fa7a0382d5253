package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services Status: a status code (0 = success, 7 = network error,
 * 13 = error, 15 = timeout) and a message.
 */
public final class Status {
    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
