package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class ConfigFactory {
  public static Provider<app.config.Config> create(PerfModule module) {
    return () -> new app.config.Config();
  }
}
