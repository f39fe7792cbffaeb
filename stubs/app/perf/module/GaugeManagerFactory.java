package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class GaugeManagerFactory {
  public static Provider<com.google.firebase.perf.session.gauges.GaugeManager> create(PerfModule module) {
    return () -> new com.google.firebase.perf.session.gauges.GaugeManager();
  }
}
