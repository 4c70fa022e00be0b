/*
 * Supplies EstimoteConnectivityIBeaconScanUseCase objects to a Dagger graph by delegating to the
 * UseCaseModule provide method of the same name. The module and the two providers are fixed when
 * the object is built, through either the constructor or the static create method. Each get() call
 * resolves the scanner provider and then the RSSI smoother cache factory provider, in argument
 * order, and hands both results to the module.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityIBeaconScanUseCase;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteConnectivityIBeaconScanUseCaseFactory implements Factory<EstimoteConnectivityIBeaconScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEstimoteConnectivityIBeaconScanUseCaseFactory(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {  
    this.module = module;
    this.estimoteScannerProvider = estimoteScannerProvider;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  @Override
  public EstimoteConnectivityIBeaconScanUseCase get() {  
    // If the module returns null, this throws NullPointerException with the quoted message. No
    // result is cached, so each get() reaches the module again.
    return Preconditions.checkNotNull(
        module.provideEstimoteConnectivityIBeaconScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteConnectivityIBeaconScanUseCase> create(UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {  
    return new UseCaseModule_ProvideEstimoteConnectivityIBeaconScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
