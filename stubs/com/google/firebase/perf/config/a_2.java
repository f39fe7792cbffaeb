package com.google.firebase.perf.config;

/** Stand-in for Firebase Performance internals (not served): a_2. */
public class a_2 {
}
