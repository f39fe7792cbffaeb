package com.google.android.gms.ads;

/** Stand-in for AdMob's AdError. */
public class AdError {
    public AdError(int code, String message) {
    }
}
