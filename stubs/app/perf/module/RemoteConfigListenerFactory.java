package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class RemoteConfigListenerFactory {
  public static Provider<dagger.Lazy<com.google.firebase.remoteconfig.e_2>> create(PerfModule module) {
    return () -> () -> new com.google.firebase.remoteconfig.e_2();
  }
}
