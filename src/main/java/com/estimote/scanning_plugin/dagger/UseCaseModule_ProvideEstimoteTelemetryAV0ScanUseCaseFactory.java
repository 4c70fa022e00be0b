/*
 * Supplies EstimoteTelemetryAV0ScanUseCase objects by forwarding to
 * UseCaseModule.provideEstimoteTelemetryAV0ScanUseCase. Construction, directly or through create,
 * only records the module and two providers. Each get() resolves the EstimoteScanner provider and
 * then the RssiSmootherExpirationCacheFactory provider, in the module method's parameter order. It
 * returns the module's result after a null check.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteTelemetryAV0ScanUseCaseFactory implements Factory<EstimoteTelemetryAV0ScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEstimoteTelemetryAV0ScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {  
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  @Override
  public EstimoteTelemetryAV0ScanUseCase get() {  
    // A null result raises NullPointerException with this message. Because nothing is stored,
    // every call reaches the providers and the module anew.
    return Preconditions.checkNotNull(
        module.provideEstimoteTelemetryAV0ScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart to the constructor, taking the same arguments and returning the object as a
   * Factory.
   */
  public static Factory<EstimoteTelemetryAV0ScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {  
    return new UseCaseModule_ProvideEstimoteTelemetryAV0ScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
