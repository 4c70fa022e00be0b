/*
 * Exposes UseCaseModule's provideRssiExpirationCacheFactory as a Dagger Factory of
 * RssiSmootherExpirationCacheFactory, the object the scan use case factories above take as an
 * input. Its single dependency is a Timer provider, resolved on each get().
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideRssiExpirationCacheFactoryFactory implements Factory<RssiSmootherExpirationCacheFactory> {
  private final UseCaseModule module;

  private final Provider<Timer> timerProvider;

  public UseCaseModule_ProvideRssiExpirationCacheFactoryFactory(UseCaseModule module,
      Provider<Timer> timerProvider) {
    this.module = module;
    this.timerProvider = timerProvider;
  }

  @Override
  public RssiSmootherExpirationCacheFactory get() {
    // A fresh Timer is requested per call and handed to the module. A null result throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideRssiExpirationCacheFactory(timerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RssiSmootherExpirationCacheFactory> create(UseCaseModule module,
      Provider<Timer> timerProvider) {
    return new UseCaseModule_ProvideRssiExpirationCacheFactoryFactory(module, timerProvider);
  }
}
