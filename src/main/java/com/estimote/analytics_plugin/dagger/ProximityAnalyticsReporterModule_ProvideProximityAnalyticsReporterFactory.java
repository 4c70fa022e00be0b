/*
 * Builds the ProximityAnalyticsReporter by resolving three providers, the AnalyticsSink, the
 * AnalyticsEventFactory and the heartbeat generator, and handing their values to
 * ProximityAnalyticsReporterModule.provideProximityAnalyticsReporter. In
 * DaggerAnalyticsSinkComponent the sink provider is the parent's cached dispatcher, and the other
 * two belong to the child component.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.proximity.ProximityAnalyticsHeartbeatGenerator;
import com.estimote.internal_plugins_api.analytics.AnalyticsEventFactory;
import com.estimote.internal_plugins_api.analytics.AnalyticsSink;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityAnalyticsReporterModule_ProvideProximityAnalyticsReporterFactory implements Factory<ProximityAnalyticsReporter> {
  private final ProximityAnalyticsReporterModule module;

  private final Provider<AnalyticsSink> analyticsSinkProvider;

  private final Provider<AnalyticsEventFactory> analyticsEventFactoryProvider;

  private final Provider<ProximityAnalyticsHeartbeatGenerator> proximityAnalyticsHeartbeatGeneratorProvider;

  public ProximityAnalyticsReporterModule_ProvideProximityAnalyticsReporterFactory(ProximityAnalyticsReporterModule module, Provider<AnalyticsSink> analyticsSinkProvider, Provider<AnalyticsEventFactory> analyticsEventFactoryProvider, Provider<ProximityAnalyticsHeartbeatGenerator> proximityAnalyticsHeartbeatGeneratorProvider) {  
    this.module = module;
    this.analyticsSinkProvider = analyticsSinkProvider;
    this.analyticsEventFactoryProvider = analyticsEventFactoryProvider;
    this.proximityAnalyticsHeartbeatGeneratorProvider = proximityAnalyticsHeartbeatGeneratorProvider;
  }

  /**
   * Arguments are resolved left to right. On a first call, the sink chain (dispatcher, proximity
   * sink, buffer, SQLite interactor) is built if not yet cached, then the timer and event factory,
   * then the heartbeat generator. An exception in an earlier one stops the later ones, and a null
   * reporter throws NullPointerException.
   */
  @Override
  public ProximityAnalyticsReporter get() {  
    return Preconditions.checkNotNull(
        module.provideProximityAnalyticsReporter(analyticsSinkProvider.get(), analyticsEventFactoryProvider.get(), proximityAnalyticsHeartbeatGeneratorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityAnalyticsReporter> create(ProximityAnalyticsReporterModule module, Provider<AnalyticsSink> analyticsSinkProvider, Provider<AnalyticsEventFactory> analyticsEventFactoryProvider, Provider<ProximityAnalyticsHeartbeatGenerator> proximityAnalyticsHeartbeatGeneratorProvider) {  
    return new ProximityAnalyticsReporterModule_ProvideProximityAnalyticsReporterFactory(module, analyticsSinkProvider, analyticsEventFactoryProvider, proximityAnalyticsHeartbeatGeneratorProvider);
  }
}
