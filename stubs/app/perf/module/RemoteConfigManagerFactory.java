package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class RemoteConfigManagerFactory {
  public static Provider<com.google.firebase.perf.config.RemoteConfigManager> create(PerfModule module) {
    return () -> new com.google.firebase.perf.config.RemoteConfigManager();
  }
}
