/*
 * Supplies a ScanSettingsTransformerProvider by passing the BluetoothAdapter from its provider to
 * ScanSettingsTransformersModule.provideScanSettingsTransformerProvider. The adapter is requested
 * only when get is called, so building this factory touches no Bluetooth state.
 */
package com.estimote.scanning_plugin.dagger;

import android.bluetooth.BluetoothAdapter;

import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory implements Factory<ScanSettingsTransformerProvider> {
  private final ScanSettingsTransformersModule module;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  public ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory(ScanSettingsTransformersModule module,
      Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    this.module = module;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
  }

  /**
   * Each call asks the adapter provider again and has the module build a new result; a null from
   * the module raises NullPointerException rather than reaching the caller.
   */
  @Override
  public ScanSettingsTransformerProvider get() {
    return Preconditions.checkNotNull(
        module.provideScanSettingsTransformerProvider(bluetoothAdapterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScanSettingsTransformerProvider> create(ScanSettingsTransformersModule module,
      Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    return new ScanSettingsTransformersModule_ProvideScanSettingsTransformerProviderFactory(module, bluetoothAdapterProvider);
  }
}
