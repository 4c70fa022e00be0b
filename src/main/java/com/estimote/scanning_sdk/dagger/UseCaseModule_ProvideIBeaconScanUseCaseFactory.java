/*
 * Supplies an IBeaconScanUseCase by passing three dependencies to
 * UseCaseModule.provideIBeaconScanUseCase: a scanner, an RSSI smoother expiration cache factory
 * and an antenna bias correction. Each dependency comes from its own Provider. The constructor and
 * create only store these; the work happens in get(), which asks every provider and calls the
 * module again on each call.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UseCaseModule_ProvideIBeaconScanUseCaseFactory implements Factory<IBeaconScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  private final Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider;

  public UseCaseModule_ProvideIBeaconScanUseCaseFactory(
      UseCaseModule module,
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
    // Dependencies are fetched in argument order: scanner, then cache factory, then bias
    // correction. A provider that throws stops the call before the module is reached.
    IBeaconScanUseCase provided =
        module.provideIBeaconScanUseCase(
            estimoteScannerProvider.get(),
            rssiSmootherExpirationCacheFactoryProvider.get(),
            antennaBiasCorrectionProvider.get());
    // The module method is not marked nullable, so a null result is turned into a
    // NullPointerException here rather than handed to the code being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static counterpart of the constructor with the same four arguments; it wraps them without
   * calling any provider.
   */
  public static Factory<IBeaconScanUseCase> create(
      UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {
    return new UseCaseModule_ProvideIBeaconScanUseCaseFactory(
        module,
        estimoteScannerProvider,
        rssiSmootherExpirationCacheFactoryProvider,
        antennaBiasCorrectionProvider);
  }
}
