/*
 * Supplies the AnalyticsEventFactory by passing a Timer from the given provider to
 * ProximityAnalyticsReporterModule.provideAnalyticsEventFactory.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.internal_plugins_api.analytics.AnalyticsEventFactory;
import com.estimote.internal_plugins_api.common.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityAnalyticsReporterModule_ProvideAnalyticsEventFactoryFactory implements Factory<AnalyticsEventFactory> {
  private final ProximityAnalyticsReporterModule module;

  private final Provider<Timer> timerProvider;

  public ProximityAnalyticsReporterModule_ProvideAnalyticsEventFactoryFactory(ProximityAnalyticsReporterModule module, Provider<Timer> timerProvider) {  
    this.module = module;
    this.timerProvider = timerProvider;
  }

  /**
   * Pulls a timer on every call and does no caching itself. The child component wraps both this
   * factory and the timer provider in DoubleCheck, so each child has one event factory and one
   * timer. A null result throws NullPointerException.
   */
  @Override
  public AnalyticsEventFactory get() {  
    return Preconditions.checkNotNull(
        module.provideAnalyticsEventFactory(timerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsEventFactory> create(ProximityAnalyticsReporterModule module, Provider<Timer> timerProvider) {  
    return new ProximityAnalyticsReporterModule_ProvideAnalyticsEventFactoryFactory(module, timerProvider);
  }
}
