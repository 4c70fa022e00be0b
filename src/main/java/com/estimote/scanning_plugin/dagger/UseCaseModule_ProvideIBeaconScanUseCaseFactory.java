/*
 * Wraps UseCaseModule's provideIBeaconScanUseCase as a Dagger Factory for IBeaconScanUseCase. It
 * is the only factory here that takes three inputs: a scanner, an RSSI smoother expiration cache
 * factory and an antenna bias correction, each held as a provider from construction onward. A
 * get() call resolves all three in that order, passes them to the module method and refuses a null
 * result. No use case is cached, so each get() reaches the module again.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;
import com.estimote.scanning_plugin.packet_provider.use_cases.IBeaconScanUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideIBeaconScanUseCaseFactory implements Factory<IBeaconScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  private final Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider;

  public UseCaseModule_ProvideIBeaconScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
    this.antennaBiasCorrectionProvider = antennaBiasCorrectionProvider;
  }

  @Override
  public IBeaconScanUseCase get() {
    // Providers are queried left to right: scanner, cache factory, then antenna bias correction.
    // Their order must match the module method's parameter order. A null from the module is
    // rejected with NullPointerException and this message.
    return Preconditions.checkNotNull(
        module.provideIBeaconScanUseCase(
            estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get(), antennaBiasCorrectionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, returning the instance typed as
   * Factory<IBeaconScanUseCase>.
   */
  public static Factory<IBeaconScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {
    return new UseCaseModule_ProvideIBeaconScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider, antennaBiasCorrectionProvider);
  }
}
