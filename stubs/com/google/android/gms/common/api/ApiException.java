package com.google.android.gms.common.api;

/** Stand-in for Play services' ApiException. */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
