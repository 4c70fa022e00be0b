/*
 * Supplies the AnalyticsSink by handing the ProximityAnalyticsSink from its provider to
 * AnalyticsSinkModule.provideAnalyticsSinkDispatcher, and the result is what AnalyticsSinkFactory
 * and every proximity reporter of the component receive.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.proximity.ProximityAnalyticsSink;
import com.estimote.internal_plugins_api.analytics.AnalyticsSink;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsSinkModule_ProvideAnalyticsSinkDispatcherFactory implements Factory<AnalyticsSink> {
  private final AnalyticsSinkModule module;

  private final Provider<ProximityAnalyticsSink> proximityAnalyticsSinkProvider;

  public AnalyticsSinkModule_ProvideAnalyticsSinkDispatcherFactory(AnalyticsSinkModule module, Provider<ProximityAnalyticsSink> proximityAnalyticsSinkProvider) {  
    this.module = module;
    this.proximityAnalyticsSinkProvider = proximityAnalyticsSinkProvider;
  }

  /**
   * Each get resolves the proximity sink first, which may in turn build the buffer and the SQLite
   * interactor if they are not cached yet. The component caches the result, and a null return from
   * the module throws NullPointerException.
   */
  @Override
  public AnalyticsSink get() {  
    return Preconditions.checkNotNull(
        module.provideAnalyticsSinkDispatcher(proximityAnalyticsSinkProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsSink> create(AnalyticsSinkModule module, Provider<ProximityAnalyticsSink> proximityAnalyticsSinkProvider) {  
    return new AnalyticsSinkModule_ProvideAnalyticsSinkDispatcherFactory(module, proximityAnalyticsSinkProvider);
  }
}
