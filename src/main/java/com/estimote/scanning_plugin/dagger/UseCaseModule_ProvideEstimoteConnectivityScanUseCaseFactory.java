/*
 * Builds EstimoteConnectivityScanUseCase values on demand by forwarding to
 * UseCaseModule.provideEstimoteConnectivityScanUseCase. The constructor and create take the same
 * three arguments and only store them, with no null checks at that point. When get() runs, it
 * resolves the EstimoteScanner provider first and the RssiSmootherExpirationCacheFactory provider
 * second, and passes both results straight into the module call.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory implements Factory<EstimoteConnectivityScanUseCase> {
  /**
   * A null module or provider is not rejected at construction. It shows up as a
   * NullPointerException the first time get() dereferences it.
   */
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {  
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  @Override
  public EstimoteConnectivityScanUseCase get() {  
    // A null from the module is rejected with NullPointerException and this message.
    return Preconditions.checkNotNull(
        module.provideEstimoteConnectivityScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteConnectivityScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {  
    return new UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
