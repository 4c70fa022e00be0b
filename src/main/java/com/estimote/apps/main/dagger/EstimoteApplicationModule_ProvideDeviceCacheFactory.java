/*
 * Supplies the application's DeviceCache to Dagger by delegating to
 * EstimoteApplicationModule.provideDeviceCache() and rejecting a null result. Instances come from
 * create(), while the static proxy serves callers that hold a module but no factory.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cache.DeviceCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideDeviceCacheFactory implements Factory<DeviceCache> {
  /**
   * Module whose provider method supplies each value; set once and never replaced.
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideDeviceCacheFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public DeviceCache get() {
    // No instance is kept here, so each call asks the module again; a null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideDeviceCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideDeviceCacheFactory create(EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideDeviceCacheFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideDeviceCache()}. */
  public static DeviceCache proxyProvideDeviceCache(EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideDeviceCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
