/*
 * Supplies an EddystoneUidScanUseCase by passing an EstimoteScanner and an
 * RssiSmootherExpirationCacheFactory to UseCaseModule.provideEddystoneUidScanUseCase.
 * EstimoteScanner is the type ScannerModule_ProvideScannerFactory produces, and
 * EddystoneUidScanUseCase is one of the nineteen inputs
 * PacketProviderModule_ProvidesPacketProviderFactory consumes, so this factory can sit between the
 * two.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEddystoneUidScanUseCaseFactory implements Factory<EddystoneUidScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEddystoneUidScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  /**
   * Both providers are asked again on every call, scanner first and then the cache factory. A null
   * use case from the module raises NullPointerException, so the packet provider factory that
   * consumes it never gets a null argument from here.
   */
  @Override
  public EddystoneUidScanUseCase get() {
    return Preconditions.checkNotNull(
        module.provideEddystoneUidScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EddystoneUidScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    return new UseCaseModule_ProvideEddystoneUidScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
