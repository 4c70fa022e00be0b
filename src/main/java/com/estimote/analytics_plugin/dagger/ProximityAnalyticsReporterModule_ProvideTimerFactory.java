/*
 * Supplies the Timer for the proximity reporter child component from
 * ProximityAnalyticsReporterModule.provideTimer.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.internal_plugins_api.common.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProximityAnalyticsReporterModule_ProvideTimerFactory implements Factory<Timer> {
  private final ProximityAnalyticsReporterModule module;

  public ProximityAnalyticsReporterModule_ProvideTimerFactory(ProximityAnalyticsReporterModule module) {  
    this.module = module;
  }

  /**
   * This factory does no caching and makes a new module call per get. DoubleCheck in the child
   * component keeps one timer, and a null result throws NullPointerException.
   */
  @Override
  public Timer get() {  
    return Preconditions.checkNotNull(
        module.provideTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Timer> create(ProximityAnalyticsReporterModule module) {  
    return new ProximityAnalyticsReporterModule_ProvideTimerFactory(module);
  }
}
