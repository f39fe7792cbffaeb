package com.google.android.gms.ads;

/** Stand-in for AdMob's LoadAdError. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
