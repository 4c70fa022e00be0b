/*
 * Supplies a ScanMeshUseCase from the module, built around a BluetoothScanner fetched from a
 * provider on each get(). Every call goes to the module afresh, so reuse of one use case is up to
 * the module or to scoping outside this class. A null result becomes a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.scanner.ScanMeshUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanMeshUseCaseFactory implements Factory<ScanMeshUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public EstimoteApplicationModule_ProvideScanMeshUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanMeshUseCase get() {  
    // The scanner is requested before the module method is entered, because it is an argument to
    // that call.
    return Preconditions.checkNotNull(
        module.provideScanMeshUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanMeshUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanMeshUseCaseFactory(module, bluetoothScannerProvider);
  }

  /**
   * Static bypass of the provider.
   */
  public static ScanMeshUseCase proxyProvideScanMeshUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanMeshUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
