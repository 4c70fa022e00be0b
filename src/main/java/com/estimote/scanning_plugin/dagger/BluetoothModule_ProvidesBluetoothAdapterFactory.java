/*
 * Supplies a BluetoothAdapter by taking a BluetoothManager from its provider and handing it to
 * BluetoothModule.providesBluetoothAdapter. Unlike the other provider factories here, get is
 * marked @Nullable and has no not-null check, so a null adapter from the module reaches callers as
 * is.
 */
package com.estimote.scanning_plugin.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

public final class BluetoothModule_ProvidesBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final BluetoothModule module;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public BluetoothModule_ProvidesBluetoothAdapterFactory(
      BluetoothModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
    this.module = module;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Nullable
  @Override
  public BluetoothAdapter get() {
    // A manager is requested on every call and nothing is cached, so each get repeats the module
    // call.
    return module.providesBluetoothAdapter(bluetoothManagerProvider.get());
  }

  public static Factory<BluetoothAdapter> create(
      BluetoothModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
    return new BluetoothModule_ProvidesBluetoothAdapterFactory(module, bluetoothManagerProvider);
  }
}
