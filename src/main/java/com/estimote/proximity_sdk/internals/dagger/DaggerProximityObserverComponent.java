/*
 * Wires the proximity observer object graph. A Builder collects six modules, build checks that
 * every one is present, and initialize turns each module method into a memoized provider linked to
 * the providers it depends on. No module method runs during initialize; objects come into being
 * only when inject asks for the ProximityObserver, and that request pulls in every other provider
 * transitively. DoubleCheck wraps each provider, so each dependency is created at most once per
 * component and then shared.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.common.Timer;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.estimote.proximity_sdk.internals.monitoring.EstimoteMonitor;
import com.estimote.proximity_sdk.internals.monitoring.MonitoringUseCaseFactory;
import com.estimote.proximity_sdk.internals.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.internals.proximity.ProximityObserverInjector;
import com.estimote.proximity_sdk.internals.proximity.ProximityObserverInjector_MembersInjector;
import com.estimote.proximity_sdk.internals.proximity.cloud.ProximityCloud;
import com.estimote.proximity_sdk.internals.proximity.cloud.SecureCloud;
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ResolvedEstimoteLocation;
import com.estimote.proximity_sdk.internals.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver;
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository;
import com.estimote.proximity_sdk.internals.proximity.repository.database.ProximityRoomDatabase;
import com.estimote.proximity_sdk.internals.telemetry_reporter.TelemetryReporter;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerProximityObserverComponent implements ProximityObserverComponent {
  /**
   * Every provider field is assigned once in initialize and never changed afterward; because each
   * is a DoubleCheck wrapper, get returns the same object on every call after the first.
   */
  private Provider<BluetoothScanner> provideBluetoothScannerProvider;

  private Provider<EstimoteMonitor> provideEstimoteMonitorProvider;

  /**
   * Root of the graph, and the only provider read outside initialize, through inject.
   */
  private Provider<ProximityObserver> provideEstimoteProximityObserverProvider;

  private Provider<MonitoringUseCaseFactory<String, EstimoteLocation>>
      provideEstimoteMonitoringUseCaseFactoryProvider;

  private Provider<ProximityObservationUseCase> provideEstimoteProximityUseCaseProvider;

  private Provider<SdkInfo> provideSdkInfoProvider;

  /**
   * Holds the cloud_plugin DeviceInfo used by the three cloud clients. It is a different type from
   * the analytics DeviceInfo held in provideDeviceInfoProvider2.
   */
  private Provider<DeviceInfo> provideDeviceInfoProvider;

  private Provider<SecureCloud<ResolvedEstimoteLocation>> provideSecureCloudProvider;

  private Provider<EstimoteLocationSecurePacketResolver> provideSecurePacketResolverProvider;

  /**
   * Read by both the analytics reporter and the telemetry reporter, so the two share one
   * AnalyticsCloud client.
   */
  private Provider<AnalyticsCloud> provideAnalyticsCloudProvider;

  private Provider<Timer> providesTimerProvider;

  private Provider<TelemetryReporter> providesTelemetryReporterProvider;

  private Provider<ProximityRoomDatabase> provideProximityRoomDatabaseProvider;

  private Provider<ProximityCloud> provideProximityCloudProvider;

  /**
   * The suffix 2 separates it from provideDeviceInfoProvider, which holds the cloud_plugin type of
   * the same simple name; only the analytics reporter factory reads it.
   */
  private Provider<com.estimote.analytics_plugin.common.DeviceInfo> provideDeviceInfoProvider2;

  private Provider<ProximityRepository> provideProximityRepositoryProvider;

  private Provider<ProximityAnalyticsReporter> provideProximityAnalyticsReporterProvider;

  private DaggerProximityObserverComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider must be assigned before any later statement passes it to a factory, because
   * create captures the field's current value. If a statement were moved above one of its
   * dependencies, the factory would hold a null provider and fail only when that dependency is
   * first requested.
   */
  private void initialize(final Builder builder) {
    // The scanner provider comes first because both the estimote monitor and the proximity
    // observer factories take it; they receive the same memoized provider and therefore share one
    // scanner.
    this.provideBluetoothScannerProvider =
        DoubleCheck.provider(SecureMonitorModule_ProvideBluetoothScannerFactory.create(builder.secureMonitorModule));
    this.provideEstimoteMonitoringUseCaseFactoryProvider =
        DoubleCheck.provider(
            SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory.create(
                builder.secureMonitorModule));
    // SdkInfo and DeviceInfo are set up before every cloud factory, since all of them take these
    // two as inputs.
    this.provideSdkInfoProvider =
        DoubleCheck.provider(CloudModule_ProvideSdkInfoFactory.create(builder.cloudModule));
    this.provideDeviceInfoProvider =
        DoubleCheck.provider(CloudModule_ProvideDeviceInfoFactory.create(builder.cloudModule));
    // The secure cloud must exist before the packet resolver, and the resolver must exist before
    // the estimote monitor provider.
    this.provideSecureCloudProvider =
        DoubleCheck.provider(
            CloudModule_ProvideSecureCloudFactory.create(
                builder.cloudModule, provideSdkInfoProvider, provideDeviceInfoProvider));
    this.provideSecurePacketResolverProvider =
        DoubleCheck.provider(
            CloudModule_ProvideSecurePacketResolverFactory.create(
                builder.cloudModule, provideSecureCloudProvider));
    this.provideEstimoteMonitorProvider =
        DoubleCheck.provider(
            SecureMonitorModule_ProvideEstimoteMonitorFactory.create(
                builder.secureMonitorModule,
                provideBluetoothScannerProvider,
                provideEstimoteMonitoringUseCaseFactoryProvider,
                provideSecurePacketResolverProvider));
    // The database and the proximity cloud are both inputs of the repository, so they are assigned
    // just before it.
    this.provideProximityRoomDatabaseProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideProximityRoomDatabaseFactory.create(builder.repositoryModule));
    this.provideProximityCloudProvider =
        DoubleCheck.provider(
            CloudModule_ProvideProximityCloudFactory.create(
                builder.cloudModule, provideSdkInfoProvider, provideDeviceInfoProvider));
    this.provideProximityRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideProximityRepositoryFactory.create(
                builder.repositoryModule,
                provideProximityRoomDatabaseProvider,
                provideProximityCloudProvider));
    this.provideDeviceInfoProvider2 =
        DoubleCheck.provider(
            AnalyticsModule_ProvideDeviceInfoFactory.create(builder.analyticsModule));
    // Assigned before both of its readers: the analytics reporter immediately after it and the
    // telemetry reporter further down.
    this.provideAnalyticsCloudProvider =
        DoubleCheck.provider(
            CloudModule_ProvideAnalyticsCloudFactory.create(
                builder.cloudModule, provideSdkInfoProvider, provideDeviceInfoProvider));
    this.provideProximityAnalyticsReporterProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideProximityAnalyticsReporterFactory.create(
                builder.analyticsModule, provideDeviceInfoProvider2, provideAnalyticsCloudProvider));
    // The use case joins the monitor, the repository and the analytics reporter; all three
    // providers are already set at this point.
    this.provideEstimoteProximityUseCaseProvider =
        DoubleCheck.provider(
            ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory.create(
                builder.proximityObserverModule,
                provideEstimoteMonitorProvider,
                provideProximityRepositoryProvider,
                provideProximityAnalyticsReporterProvider));
    // The timer is needed only by the telemetry reporter, which also reuses the analytics cloud
    // provider.
    this.providesTimerProvider =
        DoubleCheck.provider(TelemetryModule_ProvidesTimerFactory.create(builder.telemetryModule));
    this.providesTelemetryReporterProvider =
        DoubleCheck.provider(
            TelemetryModule_ProvidesTelemetryReporterFactory.create(
                builder.telemetryModule, provideAnalyticsCloudProvider, providesTimerProvider));
    // Assigned last because it depends on the use case, scanner and telemetry reporter providers,
    // and the telemetry reporter is the final one set before it.
    this.provideEstimoteProximityObserverProvider =
        DoubleCheck.provider(
            ProximityObserverModule_ProvideEstimoteProximityObserverFactory.create(
                builder.proximityObserverModule,
                provideEstimoteProximityUseCaseProvider,
                provideBluetoothScannerProvider,
                providesTelemetryReporterProvider));
  }

  @Override
  public void inject(ProximityObserverInjector injector) {
    injectProximityObserverInjector(injector);
  }

  private ProximityObserverInjector injectProximityObserverInjector(
      ProximityObserverInjector instance) {
    ProximityObserverInjector_MembersInjector.injectProximityObserver(
        instance, provideEstimoteProximityObserverProvider.get());
    return instance;
  }

  /**
   * Each module setter rejects null immediately, and build refuses to proceed until all six
   * modules are given, so initialize can read every module field directly.
   */
  public static final class Builder {
    private AnalyticsModule analyticsModule;

    private CloudModule cloudModule;

    private TelemetryModule telemetryModule;

    private SecureMonitorModule secureMonitorModule;

    private ProximityObserverModule proximityObserverModule;

    private RepositoryModule repositoryModule;

    private Builder() {}

    /**
     * The checks run in a fixed order, so when several modules are missing the exception names the
     * first absent one in this order: secure monitor, cloud, repository, analytics, proximity
     * observer, telemetry.
     */
    public ProximityObserverComponent build() {
      if (secureMonitorModule == null) {
        throw new IllegalStateException(SecureMonitorModule.class.getCanonicalName() + " must be set");
      }
      if (cloudModule == null) {
        throw new IllegalStateException(CloudModule.class.getCanonicalName() + " must be set");
      }
      if (repositoryModule == null) {
        throw new IllegalStateException(RepositoryModule.class.getCanonicalName() + " must be set");
      }
      if (analyticsModule == null) {
        throw new IllegalStateException(AnalyticsModule.class.getCanonicalName() + " must be set");
      }
      if (proximityObserverModule == null) {
        throw new IllegalStateException(ProximityObserverModule.class.getCanonicalName() + " must be set");
      }
      if (telemetryModule == null) {
        throw new IllegalStateException(TelemetryModule.class.getCanonicalName() + " must be set");
      }
      // The builder is read only during initialize; the component keeps no reference to it, though
      // the factories hold the modules.
      return new DaggerProximityObserverComponent(this);
    }

    public Builder secureMonitorModule(SecureMonitorModule secureMonitorModule) {
      // A null argument fails here with a NullPointerException rather than later in build with an
      // IllegalStateException; calling a setter twice keeps the last module given.
      this.secureMonitorModule = Preconditions.checkNotNull(secureMonitorModule);
      return this;
    }

    public Builder cloudModule(CloudModule cloudModule) {
      this.cloudModule = Preconditions.checkNotNull(cloudModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }

    public Builder proximityObserverModule(ProximityObserverModule proximityObserverModule) {
      this.proximityObserverModule = Preconditions.checkNotNull(proximityObserverModule);
      return this;
    }

    public Builder telemetryModule(TelemetryModule telemetryModule) {
      this.telemetryModule = Preconditions.checkNotNull(telemetryModule);
      return this;
    }
  }
}
