/*
 * Supplies the ProximitySQLiteInteractor, the first link of the sink chain, from
 * ProximityAnalyticsSinkModule, which needs no other dependency.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.proximity.ProximitySQLiteInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSQLiteInteractorFactory implements Factory<ProximitySQLiteInteractor> {
  private final ProximityAnalyticsSinkModule module;

  public ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSQLiteInteractorFactory(ProximityAnalyticsSinkModule module) {  
    this.module = module;
  }

  /**
   * Calls the module on every get, and the component's DoubleCheck wrapper keeps a single
   * interactor. A null result throws NullPointerException.
   */
  @Override
  public ProximitySQLiteInteractor get() {  
    return Preconditions.checkNotNull(
        module.provideProximityAnalyticsSQLiteInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximitySQLiteInteractor> create(ProximityAnalyticsSinkModule module) {  
    return new ProximityAnalyticsSinkModule_ProvideProximityAnalyticsSQLiteInteractorFactory(module);
  }
}
