package com.google.android.gms.common.annotation;

/** Stand-in for Play services' KeepForSdk annotation (not served). */
public @interface KeepForSdk {
}
