/*
 * Injects three fields of an EstimoteBluetoothScannerFactory from Dagger providers held since
 * construction: the packet provider, the service helper and the background-trigger configurator.
 * create is a static shortcut to the constructor. injectMembers calls get on each provider once
 * per call, in field order. Whether those objects are shared between calls is decided by the
 * providers, not here.
 */
package com.estimote.scanning_sdk.api;

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator;
import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EstimoteBluetoothScannerFactory_MembersInjector implements MembersInjector<EstimoteBluetoothScannerFactory> {
  private final Provider<PacketProvider> packetProvider;

  private final Provider<PacketProviderWrapperServiceHelper> packetProviderServiceHelperProvider;

  private final Provider<BluetoothBackgroundTriggerConfigurator> bluetoothBackgroundTriggerProvider;

  public EstimoteBluetoothScannerFactory_MembersInjector(Provider<PacketProvider> packetProvider,
      Provider<PacketProviderWrapperServiceHelper> packetProviderServiceHelperProvider,
      Provider<BluetoothBackgroundTriggerConfigurator> bluetoothBackgroundTriggerProvider) {
    this.packetProvider = packetProvider;
    this.packetProviderServiceHelperProvider = packetProviderServiceHelperProvider;
    this.bluetoothBackgroundTriggerProvider = bluetoothBackgroundTriggerProvider;
  }

  public static MembersInjector<EstimoteBluetoothScannerFactory> create(Provider<PacketProvider> packetProvider,
      Provider<PacketProviderWrapperServiceHelper> packetProviderServiceHelperProvider,
      Provider<BluetoothBackgroundTriggerConfigurator> bluetoothBackgroundTriggerProvider) {
    return new EstimoteBluetoothScannerFactory_MembersInjector(packetProvider, packetProviderServiceHelperProvider, bluetoothBackgroundTriggerProvider);
  }

  @Override
  public void injectMembers(EstimoteBluetoothScannerFactory instance) {
    // Rejects a null target before any provider is touched, so a failed call leaves no provider
    // side effects.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get runs at injection time; if one throws, fields assigned before it stay set and the
    // later ones stay unset.
    instance.packetProvider = packetProvider.get();
    instance.packetProviderServiceHelper = packetProviderServiceHelperProvider.get();
    instance.bluetoothBackgroundTrigger = bluetoothBackgroundTriggerProvider.get();
  }
}
