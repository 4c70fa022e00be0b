/*
 * Supplies a BluetoothAdapter through Dagger. On every get it pulls a BluetoothManager from its
 * own provider and passes it to the module's providesBluetoothAdapter.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

public final class BluetoothModule_ProvidesBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final BluetoothModule module;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public BluetoothModule_ProvidesBluetoothAdapterFactory(BluetoothModule module,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.module = module;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  /**
   * Marked nullable and never checked, unlike the other factories here, so a null from the module
   * reaches the caller and anything depending on the adapter must handle its absence.
   */
  @Nullable
  @Override
  public BluetoothAdapter get() {
    return module.providesBluetoothAdapter(bluetoothManagerProvider.get());
  }

  public static Factory<BluetoothAdapter> create(BluetoothModule module,
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new BluetoothModule_ProvidesBluetoothAdapterFactory(module, bluetoothManagerProvider);
  }
}
