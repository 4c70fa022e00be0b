/*
 * Exposes ProximityObserverModule's use-case builder as a Dagger Factory of
 * ProximityObservationUseCase. On every get() it asks the monitor, repository and
 * analytics-reporter providers for one value each, in that order, and feeds them to
 * provideEstimoteProximityUseCase. It throws a NullPointerException with the fixed message if the
 * module returns null. The static create method is an alias for the constructor, while the static
 * proxy method performs the same checked call with ready-made dependencies. Nothing is cached, so
 * any sharing of the use case depends on the module and on the providers supplied.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.proximity_sdk.internals.monitoring.EstimoteMonitor;
import com.estimote.proximity_sdk.internals.proximity.ProximityObservationUseCase;
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory implements Factory<ProximityObservationUseCase> {
  private final ProximityObserverModule module;

  /**
   * Supplies the EstimoteMonitor; it is queried once per get() call, first of the three providers.
   */
  private final Provider<EstimoteMonitor> monitorProvider;

  private final Provider<ProximityRepository> proximityRepositoryProvider;

  private final Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider;

  public ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory(
      ProximityObserverModule module,
      Provider<EstimoteMonitor> monitorProvider,
      Provider<ProximityRepository> proximityRepositoryProvider,
      Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
    this.module = module;
    this.monitorProvider = monitorProvider;
    this.proximityRepositoryProvider = proximityRepositoryProvider;
    this.proximityAnalyticsReporterProvider = proximityAnalyticsReporterProvider;
  }

  /**
   * A failure in any provider propagates out of get() unchanged, and the module method is then not
   * called.
   */
  @Override
  public ProximityObservationUseCase get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteProximityUseCase(
            monitorProvider.get(),
            proximityRepositoryProvider.get(),
            proximityAnalyticsReporterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory create(ProximityObserverModule module,
      Provider<EstimoteMonitor> monitorProvider,
      Provider<ProximityRepository> proximityRepositoryProvider,
      Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
    return new ProximityObserverModule_ProvideEstimoteProximityUseCaseFactory(module, monitorProvider, proximityRepositoryProvider, proximityAnalyticsReporterProvider);
  }

  /**
   * Proxies {@link ProximityObserverModule#provideEstimoteProximityUseCase(EstimoteMonitor, ProximityRepository, ProximityAnalyticsReporter)}.
   */
  public static ProximityObservationUseCase proxyProvideEstimoteProximityUseCase(
      ProximityObserverModule instance,
      EstimoteMonitor monitor,
      ProximityRepository proximityRepository,
      ProximityAnalyticsReporter proximityAnalyticsReporter) {
    // Unlike get(), this takes the dependencies directly, so the caller decides which instances
    // are used and when they are created; the null rule is the same.
    return Preconditions.checkNotNull(
        instance.provideEstimoteProximityUseCase(
            monitor, proximityRepository, proximityAnalyticsReporter),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
