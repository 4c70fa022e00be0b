/*
 * Supplies a ScanMirrorUseCase by handing the module's provideScanMirrorUseCase a BluetoothScanner
 * from a provider. The factory owns no use case; each get() reads the provider and calls the
 * module once more. A null from the module stops with a NullPointerException instead of being
 * returned.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.scanner.ScanMirrorUseCase;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanMirrorUseCaseFactory implements Factory<ScanMirrorUseCase> {
  private final EstimoteApplicationModule module;

  /**
   * Held as a provider rather than a scanner, so the scanner is fetched at each get() and not once
   * at construction.
   */
  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  public EstimoteApplicationModule_ProvideScanMirrorUseCaseFactory(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
  }

  @Override
  public ScanMirrorUseCase get() {  
    return Preconditions.checkNotNull(
        module.provideScanMirrorUseCase(bluetoothScannerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanMirrorUseCaseFactory create(
      EstimoteApplicationModule module, Provider<BluetoothScanner> bluetoothScannerProvider) {  
    return new EstimoteApplicationModule_ProvideScanMirrorUseCaseFactory(module, bluetoothScannerProvider);
  }

  /**
   * For callers that already hold the module and scanner; skips the provider.
   */
  public static ScanMirrorUseCase proxyProvideScanMirrorUseCase(
      EstimoteApplicationModule instance, BluetoothScanner bluetoothScanner) {
    return Preconditions.checkNotNull(
        instance.provideScanMirrorUseCase(bluetoothScanner), "Cannot return null from a non-@Nullable @Provides method");
  }
}
