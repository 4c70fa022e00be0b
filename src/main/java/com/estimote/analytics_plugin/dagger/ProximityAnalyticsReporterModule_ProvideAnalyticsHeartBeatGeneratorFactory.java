/*
 * Supplies the ProximityAnalyticsHeartbeatGenerator by calling provideAnalyticsHeartBeatGenerator
 * on ProximityAnalyticsReporterModule, which needs no other dependency.
 */
package com.estimote.analytics_plugin.dagger;

import com.estimote.analytics_plugin.proximity.ProximityAnalyticsHeartbeatGenerator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProximityAnalyticsReporterModule_ProvideAnalyticsHeartBeatGeneratorFactory implements Factory<ProximityAnalyticsHeartbeatGenerator> {
  private final ProximityAnalyticsReporterModule module;

  public ProximityAnalyticsReporterModule_ProvideAnalyticsHeartBeatGeneratorFactory(ProximityAnalyticsReporterModule module) {  
    this.module = module;
  }

  /**
   * Each call invokes the module again, and the single instance per child component comes from the
   * DoubleCheck wrapper there. A null from the module throws NullPointerException with the message
   * below.
   */
  @Override
  public ProximityAnalyticsHeartbeatGenerator get() {  
    return Preconditions.checkNotNull(
        module.provideAnalyticsHeartBeatGenerator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProximityAnalyticsHeartbeatGenerator> create(ProximityAnalyticsReporterModule module) {  
    return new ProximityAnalyticsReporterModule_ProvideAnalyticsHeartBeatGeneratorFactory(module);
  }
}
