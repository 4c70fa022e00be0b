/*
 * Supplies a BluetoothLeScannerProvider through Dagger. Each get fetches an adapter from its
 * provider and hands it to the module's providesBluetoothLeScanner, so the module method sees
 * whatever that provider yields, including null.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;

import com.estimote.scanning_sdk.packet_provider.scanner.BluetoothLeScannerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothModule_ProvidesBluetoothLeScannerFactory implements Factory<BluetoothLeScannerProvider> {
  private final BluetoothModule module;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  public BluetoothModule_ProvidesBluetoothLeScannerFactory(BluetoothModule module,
      Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    this.module = module;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
  }

  @Override
  public BluetoothLeScannerProvider get() {
    // Preconditions.checkNotNull throws NullPointerException with this message if the module
    // returns null, so callers never receive a null scanner provider.
    return Preconditions.checkNotNull(module.providesBluetoothLeScanner(bluetoothAdapterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothLeScannerProvider> create(BluetoothModule module,
      Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    return new BluetoothModule_ProvidesBluetoothLeScannerFactory(module, bluetoothAdapterProvider);
  }
}
