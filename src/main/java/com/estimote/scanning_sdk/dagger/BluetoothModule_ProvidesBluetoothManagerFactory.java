/*
 * Supplies a BluetoothManager through Dagger by calling the module's no-argument
 * providesBluetoothManager on every get, with no caching in this factory.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BluetoothModule_ProvidesBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final BluetoothModule module;

  public BluetoothModule_ProvidesBluetoothManagerFactory(BluetoothModule module) {
    this.module = module;
  }

  @Override
  public BluetoothManager get() {
    // A null result throws NullPointerException here rather than surfacing later as a null passed
    // into the adapter factory.
    return Preconditions.checkNotNull(module.providesBluetoothManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothManager> create(BluetoothModule module) {
    return new BluetoothModule_ProvidesBluetoothManagerFactory(module);
  }
}
