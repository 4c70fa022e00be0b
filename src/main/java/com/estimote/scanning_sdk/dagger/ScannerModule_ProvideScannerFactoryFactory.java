/*
 * Assembles a ScannerFactory from three inputs: a BluetoothLeScannerProvider, a
 * ScanSettingsTransformerProvider, and a settings visitor whose result is a list of Android
 * ScanFilter objects. get() resolves the three providers in that order and passes the values to
 * ScannerModule.provideScannerFactory, rejecting a null result with a NullPointerException. The
 * product is the ScannerFactory type that ScannerModule_ProvideScannerFactory consumes to build an
 * EstimoteScanner.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.le.ScanFilter;

import com.estimote.scanning_sdk.packet_provider.scanner.BluetoothLeScannerProvider;
import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ScannerModule_ProvideScannerFactoryFactory implements Factory<ScannerFactory> {
  private final ScannerModule module;

  private final Provider<BluetoothLeScannerProvider> bluetoothLeScannerProvider;

  private final Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider;

  /**
   * The wildcard type ScanSettingsVisitor<? extends List<ScanFilter>> is exactly the type that
   * ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory supplies.
   */
  private final Provider<ScanSettingsVisitor<? extends List<ScanFilter>>> scanFiltersTransformerProvider;

  public ScannerModule_ProvideScannerFactoryFactory(ScannerModule module,
      Provider<BluetoothLeScannerProvider> bluetoothLeScannerProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider,
      Provider<ScanSettingsVisitor<? extends List<ScanFilter>>> scanFiltersTransformerProvider) {
    this.module = module;
    this.bluetoothLeScannerProvider = bluetoothLeScannerProvider;
    this.scanSettingsTransformerProvider = scanSettingsTransformerProvider;
    this.scanFiltersTransformerProvider = scanFiltersTransformerProvider;
  }

  /**
   * If any of the three providers throws, the later ones are not resolved and the module is not
   * called.
   */
  @Override
  public ScannerFactory get() {
    return Preconditions.checkNotNull(module.provideScannerFactory(bluetoothLeScannerProvider.get(), scanSettingsTransformerProvider.get(), scanFiltersTransformerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScannerFactory> create(ScannerModule module,
      Provider<BluetoothLeScannerProvider> bluetoothLeScannerProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider,
      Provider<ScanSettingsVisitor<? extends List<ScanFilter>>> scanFiltersTransformerProvider) {
    return new ScannerModule_ProvideScannerFactoryFactory(module, bluetoothLeScannerProvider, scanSettingsTransformerProvider, scanFiltersTransformerProvider);
  }
}
