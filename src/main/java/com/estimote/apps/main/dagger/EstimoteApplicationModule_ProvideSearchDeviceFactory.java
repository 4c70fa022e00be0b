/*
 * Builds a DeviceSearch for Dagger: get first pulls a DeviceCache from the injected provider, then
 * passes it to the module's provideSearchDevice. The provider is asked again on every get, so
 * whether the cache is shared depends on that provider's scope. The constructor and create only
 * store both dependencies. The static proxy skips the provider and takes a DeviceCache directly.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.utils.DeviceSearch;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideSearchDeviceFactory
    implements Factory<DeviceSearch> {
  private final EstimoteApplicationModule module;

  private final Provider<DeviceCache> deviceCacheProvider;

  public EstimoteApplicationModule_ProvideSearchDeviceFactory(
      EstimoteApplicationModule module, Provider<DeviceCache> deviceCacheProvider) {
    this.module = module;
    this.deviceCacheProvider = deviceCacheProvider;
  }

  @Override
  public DeviceSearch get() {
    // A null DeviceSearch from the module throws NullPointerException here instead of reaching the
    // injection site.
    return Preconditions.checkNotNull(
        module.provideSearchDevice(deviceCacheProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideSearchDeviceFactory create(
      EstimoteApplicationModule module, Provider<DeviceCache> deviceCacheProvider) {
    return new EstimoteApplicationModule_ProvideSearchDeviceFactory(module, deviceCacheProvider);
  }

  public static DeviceSearch proxyProvideSearchDevice(
      EstimoteApplicationModule instance, DeviceCache deviceCache) {
    return Preconditions.checkNotNull(
        instance.provideSearchDevice(deviceCache),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
