/*
 * Fills the proximityAnalyticsReporter field of a ProximityAnalyticsReporterFactory from the
 * Provider given to create, and the child component inside DaggerAnalyticsSinkComponent calls
 * injectMembers from its inject method.
 */
package com.estimote.analytics_plugin.api;

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProximityAnalyticsReporterFactory_MembersInjector implements MembersInjector<ProximityAnalyticsReporterFactory> {
  private final Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider;

  public ProximityAnalyticsReporterFactory_MembersInjector(Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
    this.proximityAnalyticsReporterProvider = proximityAnalyticsReporterProvider;
  }

  public static MembersInjector<ProximityAnalyticsReporterFactory> create(Provider<ProximityAnalyticsReporter> proximityAnalyticsReporterProvider) {
    return new ProximityAnalyticsReporterFactory_MembersInjector(proximityAnalyticsReporterProvider);
  }

  @Override
  public void injectMembers(ProximityAnalyticsReporterFactory instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is written directly, so it must stay reachable from this package; get() runs on
    // each injection, and because the child component passes a cached provider, two injections
    // through one child give the same reporter.
    instance.proximityAnalyticsReporter = proximityAnalyticsReporterProvider.get();
  }
}
