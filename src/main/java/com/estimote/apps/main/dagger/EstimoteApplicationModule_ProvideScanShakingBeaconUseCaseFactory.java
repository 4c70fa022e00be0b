/*
 * Supplies a ScanShakingBeaconUseCase that the module builds around a BluetoothScanner from a
 * provider. The same type is what the PickBeaconPresenter factory in this package requests through
 * its provider. Each get() asks the provider again and calls the module again, and a null result
 * becomes a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.ScanShakingBeaconUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanShakingBeaconUseCaseFactory implements Factory<ScanShakingBeaconUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public EstimoteApplicationModule_ProvideScanShakingBeaconUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanShakingBeaconUseCase get() {  
    return Preconditions.checkNotNull(
        module.provideScanShakingBeaconUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanShakingBeaconUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanShakingBeaconUseCaseFactory(module, bluetoothScannerProvider);
  }

  /**
   * Same module call and null check as get(), with the scanner given by the caller.
   */
  public static ScanShakingBeaconUseCase proxyProvideScanShakingBeaconUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanShakingBeaconUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
