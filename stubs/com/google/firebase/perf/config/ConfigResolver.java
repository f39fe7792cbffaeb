package com.google.firebase.perf.config;

/** Stand-in for Firebase Performance internals (not served): ConfigResolver. */
public class ConfigResolver {
}
