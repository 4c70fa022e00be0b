/*
 * Supplies the EstimoteScanner by first resolving a ScannerFactory from its provider and passing
 * it to ScannerModule.provideScanner. The ScannerFactory is requested on every get(), so each
 * scanner is built from whatever that provider returns at that moment. A null scanner from the
 * module raises a NullPointerException.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;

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

  @Override
  public EstimoteScanner get() {
    return Preconditions.checkNotNull(module.provideScanner(scannerFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteScanner> create(ScannerModule module,
      Provider<ScannerFactory> scannerFactoryProvider) {
    return new ScannerModule_ProvideScannerFactory(module, scannerFactoryProvider);
  }
}
