/*
 * Supplies a RateAppManager that the module builds from a RateAppDialogCache. The cache comes from
 * a provider read inside get(), so a cache is requested only when a manager is requested, and
 * again on every such request. A null manager from the module raises a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cache.RateAppDialogCache;
import com.estimote.apps.main.utils.RateAppManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideRateAppManagerFactory implements Factory<RateAppManager> {
  private final EstimoteApplicationModule module;

  private final Provider<RateAppDialogCache> rateAppDialogCacheProvider;

  public EstimoteApplicationModule_ProvideRateAppManagerFactory(
      EstimoteApplicationModule module, Provider<RateAppDialogCache> rateAppDialogCacheProvider) {  
    this.module = module;
    this.rateAppDialogCacheProvider = rateAppDialogCacheProvider;
  }

  @Override
  public RateAppManager get() {  
    // The provider's value is passed to the module as is; only the module's return value is
    // null-checked.
    return Preconditions.checkNotNull(
        module.provideRateAppManager(rateAppDialogCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideRateAppManagerFactory create(
      EstimoteApplicationModule module, Provider<RateAppDialogCache> rateAppDialogCacheProvider) {  
    return new EstimoteApplicationModule_ProvideRateAppManagerFactory(module, rateAppDialogCacheProvider);
  }

  /**
   * Same null check as get(), with the cache supplied by the caller.
   */
  public static RateAppManager proxyProvideRateAppManager(
      EstimoteApplicationModule instance, RateAppDialogCache rateAppDialogCache) {
    return Preconditions.checkNotNull(
        instance.provideRateAppManager(rateAppDialogCache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
