/*
 * Produces EstimoteLocationScanUseCase instances for injection by calling
 * UseCaseModule.provideEstimoteLocationScanUseCase with three dependencies. Unlike the
 * two-provider use case factories in this package, it also carries an AntennaBiasCorrection
 * provider. On each get() call the providers are resolved in argument order: scanner first, then
 * the RSSI smoother cache factory, then the antenna bias correction. The results are then passed
 * to the module.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory implements Factory<EstimoteLocationScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  /**
   * Resolved last in get(); its result becomes the third argument of the module's provide method.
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
    // Each call asks every provider and the module again. If the module returns null, the call
    // throws NullPointerException with the quoted message instead of returning it.
    return Preconditions.checkNotNull(
        module.provideEstimoteLocationScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get(), antennaBiasCorrectionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteLocationScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {  
    return new UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider, antennaBiasCorrectionProvider);
  }
}
