/*
 * Assembles a SessionManager from providers that PerfModule supplies, one factory per dependency.
 * Builder collects the module, build() hands it to the private constructor, and initialize()
 * creates each provider once and feeds seven of them into SessionManagerFactory. Callers then
 * reach the manager only through getSessionManager(). After initialize(), sessionManagerProvider
 * is the only provider field read again.
 */
package app.perf.component;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.gauges.GaugeManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import app.config.Config;

import dagger.internal.Provider;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import dagger.Lazy;

import app.perf.core.SessionManager;
import app.perf.core.SessionManagerFactory;

import app.perf.module.ConfigFactory;
import app.perf.module.GaugeManagerFactory;
import app.perf.module.ConfigResolverFactory;
import app.perf.module.PerfModule;
import app.perf.module.RemoteConfigComponentFactory;
import app.perf.module.RemoteConfigManagerFactory;
import app.perf.module.RemoteConfigSettingsFactory;
import app.perf.module.SessionFactory;

import app.remote.RemoteConfigSettings;

import app.session.Session;

public final class FirebasePerfComponent implements PerfComponent {
  private Provider<RemoteConfigManager> remoteConfigManagerProvider;

  private Provider<Config> configProvider;

  private Provider<GaugeManager> gaugeManagerProvider;

  private Provider<SessionManager> sessionManagerProvider;

  private Provider<Session> sessionProvider;

  private Provider<ConfigResolver> configResolverProvider;

  private Provider<Lazy<RemoteConfigComponent>> remoteConfigComponentProvider;

  private Provider<Lazy<RemoteConfigSettings>> remoteConfigSettingsProvider;

  /**
   * Construction is reached only through Builder.build(), which has already rejected a missing
   * module, so initialize always receives a non-null PerfModule.
   */
  private FirebasePerfComponent(PerfModule perfModule) {
    initialize(perfModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final PerfModule perfModule) {
    this.configProvider = ConfigFactory.create(perfModule);
    this.remoteConfigComponentProvider = RemoteConfigComponentFactory.create(perfModule);
    this.sessionProvider = SessionFactory.create(perfModule);
    this.remoteConfigSettingsProvider = RemoteConfigSettingsFactory.create(perfModule);
    this.remoteConfigManagerProvider = RemoteConfigManagerFactory.create(perfModule);
    this.configResolverProvider = ConfigResolverFactory.create(perfModule);
    this.gaugeManagerProvider = GaugeManagerFactory.create(perfModule);
    // Only the SessionManager provider is wrapped in DoubleCheck. The other seven are passed
    // exactly as their factories create them, in the order SessionManagerFactory.create takes
    // them.
    this.sessionManagerProvider = DoubleCheck.provider(
		SessionManagerFactory.create(
				configProvider,
				remoteConfigComponentProvider,
				sessionProvider,
				remoteConfigSettingsProvider,
				remoteConfigManagerProvider,
				configResolverProvider,
				gaugeManagerProvider));
  }

  @Override
  public SessionManager getSessionManager() {
    // DoubleCheck memoizes the first result, so the SessionManager is created lazily on the first
    // call and later calls on the same component return that same instance.
    return sessionManagerProvider.get();
  }

  public static final class Builder {
    private PerfModule module;

    public PerfComponent build()      {
      // Throws IllegalStateException if setModule was never called, so a component cannot be built
      // without its module.
      Preconditions.checkBuilderRequirement(module, PerfModule.class);
      return new FirebasePerfComponent(module);
    }

    public Builder setModule(PerfModule module) {
      // A null argument is rejected at once with a NullPointerException. Calling this again
      // replaces the module set earlier.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    private Builder() {}
  }
}
