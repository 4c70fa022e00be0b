/*
 * Supplies EstimoteMirrorScanUseCase instances by forwarding three resolved dependencies to
 * UseCaseModule.provideEstimoteMirrorScanUseCase. The scanner, RSSI smoother cache factory and
 * antenna bias correction providers are captured at construction, via the constructor or create,
 * and are not consulted until get() runs. Inside get() they are resolved in that order, which
 * matches the module method's parameter order. Nothing is cached between calls.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection;
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMirrorScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteMirrorScanUseCaseFactory implements Factory<EstimoteMirrorScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  /**
   * Supplies the third module argument; the mesh, nearable and telemetry factories in this package
   * take no such provider.
   */
  private final Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider;

  public UseCaseModule_ProvideEstimoteMirrorScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {  
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
    this.antennaBiasCorrectionProvider = antennaBiasCorrectionProvider;
  }

  @Override
  public EstimoteMirrorScanUseCase get() {  
    // A null from the module becomes a NullPointerException carrying this message, so get()
    // returns only a non-null use case.
    return Preconditions.checkNotNull(
        module.provideEstimoteMirrorScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get(), antennaBiasCorrectionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteMirrorScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider,
      Provider<AntennaBiasCorrection> antennaBiasCorrectionProvider) {  
    return new UseCaseModule_ProvideEstimoteMirrorScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider, antennaBiasCorrectionProvider);
  }
}
