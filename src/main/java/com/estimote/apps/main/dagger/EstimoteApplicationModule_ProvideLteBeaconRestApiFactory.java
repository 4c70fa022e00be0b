/*
 * Exposes LteBeaconRestApi to Dagger by delegating to the argument-free
 * EstimoteApplicationModule.provideLteBeaconRestApi() and rejecting null. The factory object and
 * the static proxy share that check; they differ only in where the module comes from.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.iot.LteBeaconRestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideLteBeaconRestApiFactory implements Factory<LteBeaconRestApi> {
  /**
   * Assigned once in the constructor and read by get().
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideLteBeaconRestApiFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public LteBeaconRestApi get() {
    // Each call asks the module again; a null becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideLteBeaconRestApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideLteBeaconRestApiFactory create(EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideLteBeaconRestApiFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideLteBeaconRestApi()}. */
  public static LteBeaconRestApi proxyProvideLteBeaconRestApi(EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideLteBeaconRestApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
