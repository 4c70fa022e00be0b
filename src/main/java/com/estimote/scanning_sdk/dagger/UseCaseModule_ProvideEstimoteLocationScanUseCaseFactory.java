/*
 * Creates an EstimoteLocationScanUseCase, the only use case among these factories that also takes
 * an AntennaBiasCorrection besides the scanner and the RSSI smoother cache factory. get() resolves
 * the scanner, then the cache factory, then the bias correction, in argument order. It hands all
 * three to UseCaseModule.provideEstimoteLocationScanUseCase, and a null result becomes a
 * NullPointerException. The AntennaBiasCorrection type is the same one that
 * ScannerModule_ProvideAntennaBiasCorrectionFactoryFactory supplies.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory implements Factory<EstimoteLocationScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  /**
   * Dependency unique to this use-case factory. It is resolved last in get(), so a failure while
   * creating it happens after the scanner and cache factory have already been obtained.
   */
  private final Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider;

  public UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
    this.antennaBiasCorrectionProvider = antennaBiasCorrectionProvider;
  }

  @Override
  public EstimoteLocationScanUseCase get() {
    return Preconditions.checkNotNull(module.provideEstimoteLocationScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get(), antennaBiasCorrectionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteLocationScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {
    return new UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider, antennaBiasCorrectionProvider);
  }
}
