package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class RemoteConfigSettingsFactory {
  public static Provider<dagger.Lazy<app.remote.RemoteConfigSettings>> create(PerfModule module) {
    return () -> () -> new app.remote.RemoteConfigSettings();
  }
}
