package app.perf.core;

import dagger.internal.Provider;

/** Stand-in for Firebase Performance internals (not served): Dagger factory of SessionManager. */
public final class SessionManagerFactory {
  public static Provider<SessionManager> create(Provider<?> config, Provider<?> remoteConfigComponent, Provider<?> session,
      Provider<?> remoteConfigSettings, Provider<?> remoteConfigManager, Provider<?> configResolver, Provider<?> gaugeManager) {
    return SessionManager::new;
  }
}
