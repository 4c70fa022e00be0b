/*
 * Builds an EddystoneUidScanUseCase from an EstimoteScanner and an
 * RssiSmootherExpirationCacheFactory via UseCaseModule.provideEddystoneUidScanUseCase. get()
 * resolves the scanner before the cache factory, calls the module, and turns a null result into a
 * NullPointerException. It keeps no result, so repeated calls rebuild the use case unless the
 * surrounding wiring caches it.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEddystoneUidScanUseCaseFactory implements Factory<EddystoneUidScanUseCase> {
  private final UseCaseModule module;

  /**
   * Has the EstimoteScanner type that ScannerModule_ProvideScannerFactory produces; whether
   * several use cases end up with the same scanner depends on how this provider is scoped.
   */
  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEddystoneUidScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  @Override
  public EddystoneUidScanUseCase get() {
    return Preconditions.checkNotNull(module.provideEddystoneUidScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EddystoneUidScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    return new UseCaseModule_ProvideEddystoneUidScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
