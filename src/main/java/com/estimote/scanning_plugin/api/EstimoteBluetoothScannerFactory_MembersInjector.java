/*
 * Fills the packet provider and background trigger configurator fields of an
 * EstimoteBluetoothScannerFactory after the object already exists. The constructor and create only
 * store the two providers, and injectMembers does the work by pulling one value from each
 * provider.
 */
package com.estimote.scanning_plugin.api;

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator;
import com.estimote.scanning_plugin.packet_provider.PacketProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EstimoteBluetoothScannerFactory_MembersInjector implements MembersInjector<EstimoteBluetoothScannerFactory> {
  private final Provider<PacketProvider> packetProvider;

  private final Provider<BluetoothBackgroundTriggerConfigurator> bluetoothBackgroundTriggerProvider;

  public EstimoteBluetoothScannerFactory_MembersInjector(
      Provider<PacketProvider> packetProvider,
      Provider<BluetoothBackgroundTriggerConfigurator> bluetoothBackgroundTriggerProvider) {
    this.packetProvider = packetProvider;
    this.bluetoothBackgroundTriggerProvider = bluetoothBackgroundTriggerProvider;
  }

  public static MembersInjector<EstimoteBluetoothScannerFactory> create(
      Provider<PacketProvider> packetProvider,
      Provider<BluetoothBackgroundTriggerConfigurator> bluetoothBackgroundTriggerProvider) {
    return new EstimoteBluetoothScannerFactory_MembersInjector(
        packetProvider, bluetoothBackgroundTriggerProvider);
  }

  @Override
  public void injectMembers(EstimoteBluetoothScannerFactory instance) {
    // A null target is rejected up front with a clear message instead of failing on the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called again on every injection, so injecting two instances asks each provider
    // twice.
    instance.packetProvider = packetProvider.get();
    instance.bluetoothBackgroundTrigger = bluetoothBackgroundTriggerProvider.get();
  }
}
