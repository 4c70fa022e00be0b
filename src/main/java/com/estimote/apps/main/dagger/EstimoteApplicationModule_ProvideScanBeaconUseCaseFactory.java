/*
 * Supplies a ScanBeaconUseCase that the module builds around a BluetoothScanner. The scanner is
 * drawn from its provider on every get(), so whether use cases share a scanner is decided by that
 * provider, not here. A null use case from the module is rejected with a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.scanner.ScanBeaconUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanBeaconUseCaseFactory implements Factory<ScanBeaconUseCase> {
  private final EstimoteApplicationModule module;

  /**
   * Read only inside get(), never in the constructor, so the scanner is not requested until a use
   * case is.
   */
  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public EstimoteApplicationModule_ProvideScanBeaconUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanBeaconUseCase get() {  
    return Preconditions.checkNotNull(
        module.provideScanBeaconUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanBeaconUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanBeaconUseCaseFactory(module, bluetoothScannerProvider);
  }

  /**
   * Provider-free path in which the caller's scanner goes straight to the module.
   */
  public static ScanBeaconUseCase proxyProvideScanBeaconUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanBeaconUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
