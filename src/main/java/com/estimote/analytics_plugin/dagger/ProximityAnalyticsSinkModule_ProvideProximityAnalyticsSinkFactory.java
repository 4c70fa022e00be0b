/*
 * Supplies the ProximityAnalyticsSink by passing the event buffer from its provider to
 * ProximityAnalyticsSinkModule.provideProximityAnalyticsSink, and the dispatcher factory then
 * consumes this sink.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.api.AnalyticsEventsBuffer;
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsSink;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSinkFactory implements Factory<ProximityAnalyticsSink> {
  private final ProximityAnalyticsSinkModule module;

  private final Provider<AnalyticsEventsBuffer<ProximityAnalyticsEvent>> bufferProvider;

  public ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSinkFactory(ProximityAnalyticsSinkModule module, Provider<AnalyticsEventsBuffer<ProximityAnalyticsEvent>> bufferProvider) {  
    this.module = module;
    this.bufferProvider = bufferProvider;
  }

  /**
   * Resolving the buffer first pulls the SQLite interactor if it is not yet cached, so one get can
   * build the whole lower chain. The factory keeps nothing itself, and a null sink throws
   * NullPointerException with the message below.
   */
  @Override
  public ProximityAnalyticsSink get() {  
    return Preconditions.checkNotNull(
        module.provideProximityAnalyticsSink(bufferProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityAnalyticsSink> create(ProximityAnalyticsSinkModule module, Provider<AnalyticsEventsBuffer<ProximityAnalyticsEvent>> bufferProvider) {  
    return new ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSinkFactory(module, bufferProvider);
  }
}
