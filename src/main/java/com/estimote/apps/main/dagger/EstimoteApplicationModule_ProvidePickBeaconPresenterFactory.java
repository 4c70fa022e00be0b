/*
 * Supplies a PickBeaconPresenter to Dagger by calling the module's providePickBeaconPresenter with
 * a DeviceCache and a ScanShakingBeaconUseCase, each pulled from its own provider. The factory
 * keeps no instance of its own. Every get() asks both providers again and calls the module again,
 * so any reuse depends on those providers and the module. A null result from the module becomes a
 * NullPointerException rather than being passed on.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.demos.proximityonboarding.setup.PickBeaconPresenter;
import com.estimote.apps.main.domain.ScanShakingBeaconUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvidePickBeaconPresenterFactory implements Factory<PickBeaconPresenter> {
  private final EstimoteApplicationModule module;

  private final Provider<DeviceCache> deviceCacheProvider;

  private final Provider<ScanShakingBeaconUseCase> scanShakingBeaconUseCaseProvider;

  public EstimoteApplicationModule_ProvidePickBeaconPresenterFactory(
      EstimoteApplicationModule module, Provider<DeviceCache> deviceCacheProvider, Provider<ScanShakingBeaconUseCase> scanShakingBeaconUseCaseProvider) {  
    this.module = module;
    this.deviceCacheProvider = deviceCacheProvider;
    this.scanShakingBeaconUseCaseProvider = scanShakingBeaconUseCaseProvider;
  }

  @Override
  public PickBeaconPresenter get() {  
    // Both providers are read before the module method runs, device cache first, because Java
    // evaluates arguments left to right.
    return Preconditions.checkNotNull(
        module.providePickBeaconPresenter(deviceCacheProvider.get(), scanShakingBeaconUseCaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvidePickBeaconPresenterFactory create(
      EstimoteApplicationModule module, Provider<DeviceCache> deviceCacheProvider, Provider<ScanShakingBeaconUseCase> scanShakingBeaconUseCaseProvider) {  
    return new EstimoteApplicationModule_ProvidePickBeaconPresenterFactory(module, deviceCacheProvider, scanShakingBeaconUseCaseProvider);
  }

  /**
   * Skips the providers so a caller can pass ready-made arguments straight to the module, with the
   * same null check as get().
   */
  public static PickBeaconPresenter proxyProvidePickBeaconPresenter(
      EstimoteApplicationModule instance, DeviceCache deviceCache, ScanShakingBeaconUseCase scanShakingBeaconUseCase) {
    return Preconditions.checkNotNull(
        instance.providePickBeaconPresenter(deviceCache, scanShakingBeaconUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
