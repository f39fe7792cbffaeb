package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class RemoteConfigComponentFactory {
  public static Provider<dagger.Lazy<com.google.firebase.remoteconfig.RemoteConfigComponent>> create(PerfModule module) {
    return () -> () -> new com.google.firebase.remoteconfig.RemoteConfigComponent();
  }
}
