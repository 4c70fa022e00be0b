/*
 * Exposes the module's DeviceFilter to Dagger, wrapping provideDeviceFilter() with a non-null
 * check. create() builds the factory around a module; the static proxy performs the same call
 * directly on a given module.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.utils.DeviceFilter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideDeviceFilterFactory implements Factory<DeviceFilter> {
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideDeviceFilterFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public DeviceFilter get() {
    // Delegates on every call without caching; a null from the module throws NullPointerException
    // carrying the message below.
    return Preconditions.checkNotNull(module.provideDeviceFilter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideDeviceFilterFactory create(
      EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideDeviceFilterFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideDeviceFilter()}. */
  public static DeviceFilter proxyProvideDeviceFilter(EstimoteApplicationModule instance) {
    // Same check as get(), for callers that already have the module instance.
    return Preconditions.checkNotNull(instance.provideDeviceFilter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
