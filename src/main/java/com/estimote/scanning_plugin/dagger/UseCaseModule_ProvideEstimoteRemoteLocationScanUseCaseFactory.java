/*
 * Dagger's factory for EstimoteRemoteLocationScanUseCase. get pulls an EstimoteScanner and a
 * RssiSmootherExpirationCacheFactory from their providers and passes both, in that order, to the
 * module's provide method.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRemoteLocationScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Yields an EstimoteRemoteLocationScanUseCase from the scanner and the smoother cache factory via
 * the module.
 */
public final class UseCaseModule_ProvideEstimoteRemoteLocationScanUseCaseFactory implements Factory<EstimoteRemoteLocationScanUseCase> {
  private final UseCaseModule module;

  /**
   * Held as Providers, not instances, so each dependency is obtained only when get runs, following
   * its own binding's scope.
   */
  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEstimoteRemoteLocationScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  @Override
  public EstimoteRemoteLocationScanUseCase get() {
    // Nothing is cached here: each get fetches both dependencies again and calls the module again.
    // A null result throws NullPointerException instead of being handed on.
    return Preconditions.checkNotNull(
        module.provideEstimoteRemoteLocationScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor, taking the same three arguments in the same order.
   */
  public static Factory<EstimoteRemoteLocationScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    return new UseCaseModule_ProvideEstimoteRemoteLocationScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
