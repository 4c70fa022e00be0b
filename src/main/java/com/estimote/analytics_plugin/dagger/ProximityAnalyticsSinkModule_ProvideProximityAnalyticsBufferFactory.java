/*
 * Supplies the buffer of ProximityAnalyticsEvent objects by passing a ProximitySQLiteInteractor
 * from its provider to ProximityAnalyticsSinkModule.provideProximityAnalyticsBuffer, and the
 * resulting buffer feeds the proximity sink factory.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.api.AnalyticsEventsBuffer;
import com.estimote.analytics_plugin.proximity.ProximitySQLiteInteractor;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProximityAnalyticsSinkModule_ProvideProximityAnalyticsBufferFactory implements Factory<AnalyticsEventsBuffer<ProximityAnalyticsEvent>> {
  private final ProximityAnalyticsSinkModule module;

  private final Provider<ProximitySQLiteInteractor> sqliteInteractorProvider;

  public ProximityAnalyticsSinkModule_ProvideProximityAnalyticsBufferFactory(ProximityAnalyticsSinkModule module, Provider<ProximitySQLiteInteractor> sqliteInteractorProvider) {  
    this.module = module;
    this.sqliteInteractorProvider = sqliteInteractorProvider;
  }

  /**
   * The interactor is requested before the module is called, so it always exists first. In
   * DaggerAnalyticsSinkComponent both providers are cached, so each component has one interactor
   * and one buffer. A null buffer throws NullPointerException.
   */
  @Override
  public AnalyticsEventsBuffer<ProximityAnalyticsEvent> get() {  
    return Preconditions.checkNotNull(
        module.provideProximityAnalyticsBuffer(sqliteInteractorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsEventsBuffer<ProximityAnalyticsEvent>> create(ProximityAnalyticsSinkModule module, Provider<ProximitySQLiteInteractor> sqliteInteractorProvider) {  
    return new ProximityAnalyticsSinkModule_ProvideProximityAnalyticsBufferFactory(module, sqliteInteractorProvider);
  }
}
