/*
 * Produces GetBeaconColorUseCase for Dagger by combining three dependencies, a DeviceCache, the
 * Android ConnectivityManager and a DeviceColorManager, through
 * EstimoteApplicationModule.provideGetBeaconColorUseCase(). get() resolves each provider in that
 * order and passes the results to the module; the static proxy does the same with instances the
 * caller already holds. A null from the module is rejected on either path.
 */
package com.estimote.apps.main.dagger;

import android.net.ConnectivityManager;

import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.domain.GetBeaconColorUseCase;
import com.estimote.apps.main.scanner.DeviceColorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideGetBeaconColorUseCaseFactory implements Factory<GetBeaconColorUseCase> {
  private final EstimoteApplicationModule module;
  private final Provider<DeviceCache> deviceCacheProvider;
  /**
   * Supplies the Android connectivity service; this factory never inspects it and only forwards
   * it.
   */
  private final Provider<ConnectivityManager> connectivityManagerProvider;
  private final Provider<DeviceColorManager> deviceColorManagerProvider;

  /**
   * Keeps the providers rather than their values, so nothing is resolved until get() runs.
   */
  public EstimoteApplicationModule_ProvideGetBeaconColorUseCaseFactory(EstimoteApplicationModule module, Provider<DeviceCache> deviceCacheProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<DeviceColorManager> deviceColorManagerProvider) {
    this.module = module;
    this.deviceCacheProvider = deviceCacheProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.deviceColorManagerProvider = deviceColorManagerProvider;
  }

  @Override
  public GetBeaconColorUseCase get() {
    // Provider calls run left to right, cache then connectivity manager then color manager, and
    // every get() triggers all three again. A null use case throws NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(module.provideGetBeaconColorUseCase(deviceCacheProvider.get(), connectivityManagerProvider.get(), deviceColorManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideGetBeaconColorUseCaseFactory create(EstimoteApplicationModule module, Provider<DeviceCache> deviceCacheProvider, Provider<ConnectivityManager> connectivityManagerProvider, Provider<DeviceColorManager> deviceColorManagerProvider) {
    return new EstimoteApplicationModule_ProvideGetBeaconColorUseCaseFactory(module, deviceCacheProvider, connectivityManagerProvider, deviceColorManagerProvider);
  }

  /** Proxies {@link EstimoteApplicationModule#provideGetBeaconColorUseCase(DeviceCache, ConnectivityManager, DeviceColorManager)}. */
  public static GetBeaconColorUseCase proxyProvideGetBeaconColorUseCase(EstimoteApplicationModule instance, DeviceCache deviceCache, ConnectivityManager connectivityManager, DeviceColorManager deviceColorManager) {
    // Same module call with caller-supplied arguments, bypassing every provider.
    return Preconditions.checkNotNull(instance.provideGetBeaconColorUseCase(deviceCache, connectivityManager, deviceColorManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
