package com.google.firebase.perf.config;

/** Stand-in for Firebase Performance internals (not served): RemoteConfigManager. */
public class RemoteConfigManager {
}
