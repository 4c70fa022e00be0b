/*
 * Supplies a ScanNearableUseCase from the module's provideScanNearableUseCase, fed a
 * BluetoothScanner read from a provider. The read happens only within get(), so constructing or
 * creating the factory does not touch the scanner. Each get() repeats the read and the module
 * call, and a null result raises a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.scanner.ScanNearableUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanNearableUseCaseFactory implements Factory<ScanNearableUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public EstimoteApplicationModule_ProvideScanNearableUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanNearableUseCase get() {  
    // Arguments are evaluated before the module method runs, so a provider that throws stops get()
    // before the module is reached.
    return Preconditions.checkNotNull(
        module.provideScanNearableUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanNearableUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanNearableUseCaseFactory(module, bluetoothScannerProvider);
  }

  /**
   * Static path that takes a ready scanner instead of a provider.
   */
  public static ScanNearableUseCase proxyProvideScanNearableUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanNearableUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
