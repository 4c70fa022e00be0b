/*
 * Supplies a ScanConnectivityUseCase from the module, given a BluetoothScanner read from a
 * provider. It has the same scanner-to-use-case shape as the other BluetoothScanner factories in
 * this package and differs only in which module method runs. Each get() requests a value from the
 * provider and calls the module again, and a null result raises a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.ScanConnectivityUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanConnectivityUseCaseFactory implements Factory<ScanConnectivityUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public EstimoteApplicationModule_ProvideScanConnectivityUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanConnectivityUseCase get() {  
    // The null check covers only the module's result; a null scanner from the provider is passed
    // through to the module.
    return Preconditions.checkNotNull(
        module.provideScanConnectivityUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanConnectivityUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanConnectivityUseCaseFactory(module, bluetoothScannerProvider);
  }

  public static ScanConnectivityUseCase proxyProvideScanConnectivityUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanConnectivityUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
