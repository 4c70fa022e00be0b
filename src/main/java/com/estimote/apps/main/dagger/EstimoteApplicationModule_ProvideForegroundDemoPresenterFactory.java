/*
 * Builds ForegroundDemoPresenter for Dagger from two dependencies, a ScanMonitoringUseCase and a
 * DeviceCache, which it pulls from providers and hands to
 * EstimoteApplicationModule.provideForegroundDemoPresenter(). The providers are fixed at
 * construction and resolved only in get(), and the module's result must be non-null. The static
 * proxy takes already resolved instances, skipping the providers entirely.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.demos.proximityonboarding.foregrounddemo.ForegroundDemoPresenter;
import com.estimote.apps.main.domain.ScanMonitoringUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideForegroundDemoPresenterFactory implements Factory<ForegroundDemoPresenter> {
  private final EstimoteApplicationModule module;
  /**
   * Resolved only inside get(), so the use case is not obtained until a presenter is requested.
   */
  private final Provider<ScanMonitoringUseCase> scanMonitoringUseCaseProvider;
  private final Provider<DeviceCache> deviceCacheProvider;

  public EstimoteApplicationModule_ProvideForegroundDemoPresenterFactory(EstimoteApplicationModule module, Provider<ScanMonitoringUseCase> scanMonitoringUseCaseProvider, Provider<DeviceCache> deviceCacheProvider) {
    this.module = module;
    this.scanMonitoringUseCaseProvider = scanMonitoringUseCaseProvider;
    this.deviceCacheProvider = deviceCacheProvider;
  }

  @Override
  public ForegroundDemoPresenter get() {
    // Resolves the scan monitoring use case first and the device cache second, matching the module
    // method's parameter order; a null presenter throws NullPointerException. Each call resolves
    // both providers again.
    return Preconditions.checkNotNull(module.provideForegroundDemoPresenter(scanMonitoringUseCaseProvider.get(), deviceCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideForegroundDemoPresenterFactory create(EstimoteApplicationModule module, Provider<ScanMonitoringUseCase> scanMonitoringUseCaseProvider, Provider<DeviceCache> deviceCacheProvider) {
    return new EstimoteApplicationModule_ProvideForegroundDemoPresenterFactory(module, scanMonitoringUseCaseProvider, deviceCacheProvider);
  }

  /** Proxies {@link EstimoteApplicationModule#provideForegroundDemoPresenter(ScanMonitoringUseCase, DeviceCache)}. */
  public static ForegroundDemoPresenter proxyProvideForegroundDemoPresenter(EstimoteApplicationModule instance, ScanMonitoringUseCase scanMonitoringUseCase, DeviceCache deviceCache) {
    // Passes the given instances straight through, with no provider lookup.
    return Preconditions.checkNotNull(instance.provideForegroundDemoPresenter(scanMonitoringUseCase, deviceCache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
