package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class ConfigResolverFactory {
  public static Provider<com.google.firebase.perf.config.ConfigResolver> create(PerfModule module) {
    return () -> new com.google.firebase.perf.config.ConfigResolver();
  }
}
