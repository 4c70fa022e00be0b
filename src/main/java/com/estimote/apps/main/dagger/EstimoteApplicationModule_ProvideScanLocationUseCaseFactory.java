/*
 * Supplies a ScanLocationUseCase by passing a BluetoothScanner, taken from its provider, to the
 * module's provideScanLocationUseCase. No instance is kept: each get() re-reads the provider and
 * calls the module again. The module's result must be non-null, or get() throws a
 * NullPointerException carrying the message below.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.ScanLocationUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanLocationUseCaseFactory implements Factory<ScanLocationUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  /**
   * Stores both references without using them, so neither the provider nor the module runs until
   * get() is called.
   */
  public EstimoteApplicationModule_ProvideScanLocationUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanLocationUseCase get() {  
    return Preconditions.checkNotNull(
        module.provideScanLocationUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanLocationUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanLocationUseCaseFactory(module, bluetoothScannerProvider);
  }

  /**
   * Same module call and null check as get(), for a scanner the caller already has.
   */
  public static ScanLocationUseCase proxyProvideScanLocationUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanLocationUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
