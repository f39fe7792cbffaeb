package com.google.firebase.perf.session.gauges;

/** Stand-in for Firebase Performance internals (not served): GaugeManager. */
public class GaugeManager {
}
