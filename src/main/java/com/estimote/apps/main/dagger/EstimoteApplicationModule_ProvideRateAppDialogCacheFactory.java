/*
 * Supplies a RateAppDialogCache by calling the module's no-argument provideRateAppDialogCache each
 * time get() runs, with no dependencies of its own. Nothing is stored here, so whether callers
 * share one cache depends on the module or on scoping outside this class.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cache.RateAppDialogCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideRateAppDialogCacheFactory implements Factory<RateAppDialogCache> {
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideRateAppDialogCacheFactory(EstimoteApplicationModule module) {  
    this.module = module;
  }

  @Override
  public RateAppDialogCache get() {  
    // A null from the module throws a NullPointerException with this message instead of reaching
    // the caller.
    return Preconditions.checkNotNull(
        module.provideRateAppDialogCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideRateAppDialogCacheFactory create(EstimoteApplicationModule module) {  
    return new EstimoteApplicationModule_ProvideRateAppDialogCacheFactory(module);
  }

  public static RateAppDialogCache proxyProvideRateAppDialogCache(EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideRateAppDialogCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
