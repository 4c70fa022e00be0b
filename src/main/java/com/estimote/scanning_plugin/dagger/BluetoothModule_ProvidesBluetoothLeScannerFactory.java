/*
 * Turns the adapter from its provider into a BluetoothLeScannerProvider by calling
 * module.providesBluetoothLeScanner, and refuses to hand out a null result.
 */
package com.estimote.scanning_plugin.dagger;

import android.bluetooth.BluetoothAdapter;

import com.estimote.scanning_plugin.packet_provider.scanner.BluetoothLeScannerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothModule_ProvidesBluetoothLeScannerFactory implements Factory<BluetoothLeScannerProvider> {
  private final BluetoothModule module;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  public BluetoothModule_ProvidesBluetoothLeScannerFactory(
      BluetoothModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    this.module = module;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
  }

  @Override
  public BluetoothLeScannerProvider get() {
    // Only the module's return value is checked; the adapter argument is passed through unchecked
    // and may be null, since the adapter factory allows that. A null result becomes a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesBluetoothLeScanner(bluetoothAdapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothLeScannerProvider> create(
      BluetoothModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    return new BluetoothModule_ProvidesBluetoothLeScannerFactory(module, bluetoothAdapterProvider);
  }
}
