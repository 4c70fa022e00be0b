/*
 * Supplies the EstimoteScanner by passing a ScannerFactory, taken from its provider at call time,
 * to ScannerModule.provideScanner. ScannerModule_ProvideScannerFactoryFactory implements
 * Factory<ScannerFactory>, so it can serve as that provider and link the two steps.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScannerModule_ProvideScannerFactory implements Factory<EstimoteScanner> {
  private final ScannerModule module;

  private final Provider<ScannerFactory> scannerFactoryProvider;

  public ScannerModule_ProvideScannerFactory(ScannerModule module,
      Provider<ScannerFactory> scannerFactoryProvider) {
    this.module = module;
    this.scannerFactoryProvider = scannerFactoryProvider;
  }

  /**
   * Resolves the ScannerFactory before asking the module, so an exception from that provider stops
   * the call before the module runs; a null scanner raises NullPointerException.
   */
  @Override
  public EstimoteScanner get() {
    return Preconditions.checkNotNull(
        module.provideScanner(scannerFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteScanner> create(ScannerModule module,
      Provider<ScannerFactory> scannerFactoryProvider) {
    return new ScannerModule_ProvideScannerFactory(module, scannerFactoryProvider);
  }
}
