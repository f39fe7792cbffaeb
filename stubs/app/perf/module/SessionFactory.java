package app.perf.module;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of PerfModule. */
public final class SessionFactory {
  public static Provider<app.session.Session> create(PerfModule module) {
    return () -> new app.session.Session();
  }
}
