/*
 * Supplies a ScannerFactory by combining three inputs through ScannerModule.provideScannerFactory:
 * a BluetoothLeScannerProvider, a ScanSettingsTransformerProvider, and a visitor that turns
 * settings into ScanFilter lists. The last two inputs have the same types the two
 * ScanSettingsTransformersModule factories produce, and the result has the type
 * ScannerModule_ProvideScannerFactory consumes, so these classes can be chained. Nothing is
 * resolved until get runs.
 */
package com.estimote.scanning_plugin.dagger;

import android.bluetooth.le.ScanFilter;

import com.estimote.scanning_plugin.packet_provider.scanner.BluetoothLeScannerProvider;
import com.estimote.scanning_plugin.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ScannerModule_ProvideScannerFactoryFactory implements Factory<ScannerFactory> {
  private final ScannerModule module;

  private final Provider<BluetoothLeScannerProvider> bluetoothLeScannerProvider;

  private final Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider;

  /**
   * Holds the provider of the visitor that yields ScanFilter lists, whose value is passed to the
   * module as its third argument.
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
   * Asks the three providers left to right, scanner provider first. If one of them throws, the
   * later ones are not asked and the module is not called; a null ScannerFactory raises
   * NullPointerException.
   */
  @Override
  public ScannerFactory get() {
    return Preconditions.checkNotNull(
        module.provideScannerFactory(bluetoothLeScannerProvider.get(), scanSettingsTransformerProvider.get(), scanFiltersTransformerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScannerFactory> create(ScannerModule module,
      Provider<BluetoothLeScannerProvider> bluetoothLeScannerProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider,
      Provider<ScanSettingsVisitor<? extends List<ScanFilter>>> scanFiltersTransformerProvider) {
    return new ScannerModule_ProvideScannerFactoryFactory(module, bluetoothLeScannerProvider, scanSettingsTransformerProvider, scanFiltersTransformerProvider);
  }
}
