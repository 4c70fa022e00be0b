/*
 * Asks BluetoothModule for the BluetoothManager, which needs no injected inputs, and turns a null
 * result into a NullPointerException instead of returning it.
 */
package com.estimote.scanning_plugin.dagger;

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
    // Each get calls the module again, so this factory keeps no manager of its own.
    return Preconditions.checkNotNull(
        module.providesBluetoothManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothManager> create(BluetoothModule module) {
    return new BluetoothModule_ProvidesBluetoothManagerFactory(module);
  }
}
