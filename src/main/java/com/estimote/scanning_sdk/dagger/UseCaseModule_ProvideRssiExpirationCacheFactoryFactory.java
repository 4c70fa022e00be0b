/*
 * Builds an RssiSmootherExpirationCacheFactory by giving a Timer, taken from timerProvider on each
 * get() call, to UseCaseModule.provideRssiExpirationCacheFactory.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UseCaseModule_ProvideRssiExpirationCacheFactoryFactory implements Factory<RssiSmootherExpirationCacheFactory> {
  private final UseCaseModule module;

  private final Provider<Timer> timerProvider;

  public UseCaseModule_ProvideRssiExpirationCacheFactoryFactory(
      UseCaseModule module, Provider<Timer> timerProvider) {
    this.module = module;
    this.timerProvider = timerProvider;
  }

  @Override
  public RssiSmootherExpirationCacheFactory get() {
    RssiSmootherExpirationCacheFactory provided =
        module.provideRssiExpirationCacheFactory(timerProvider.get());
    // Callers of get() receive either a non-null factory or this exception; a null from the module
    // is never passed on.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Takes the same two arguments as the constructor and wraps them; neither the module nor the
   * timer provider is touched until get().
   */
  public static Factory<RssiSmootherExpirationCacheFactory> create(
      UseCaseModule module, Provider<Timer> timerProvider) {
    return new UseCaseModule_ProvideRssiExpirationCacheFactoryFactory(module, timerProvider);
  }
}
