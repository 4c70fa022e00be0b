/*
 * Hands DeviceColorManager instances to Dagger by calling
 * EstimoteApplicationModule.provideDeviceColorManager() and refusing null. The factory object and
 * the static proxy run the same check; the proxy takes the module as an argument instead of
 * reading a stored field.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.scanner.DeviceColorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideDeviceColorManagerFactory implements Factory<DeviceColorManager> {
  /**
   * Source of every value this factory returns; fixed at construction.
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideDeviceColorManagerFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public DeviceColorManager get() {
    // Nothing is cached, so repeated calls reach the module each time; a null from the module
    // becomes a NullPointerException here rather than later at an injection site.
    return Preconditions.checkNotNull(module.provideDeviceColorManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideDeviceColorManagerFactory create(EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideDeviceColorManagerFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideDeviceColorManager()}. */
  public static DeviceColorManager proxyProvideDeviceColorManager(EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideDeviceColorManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
