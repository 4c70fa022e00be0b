/*
 * Supplies a BluetoothBackgroundTriggerConfigurator through Dagger from the module. It feeds the
 * module a BluetoothAdapter and a ScanSettingsTransformerProvider, both taken from providers held
 * since construction. Each get pulls both dependencies anew before calling the module, so the
 * result is only as shared as those providers make it.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator;
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory implements Factory<BluetoothBackgroundTriggerConfigurator> {
  private final BluetoothTriggerModule module;

  private final Provider<BluetoothAdapter> adapterProvider;

  private final Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider;

  /**
   * Stores the module and both providers without calling them; nothing is resolved until get.
   */
  public BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory(
      BluetoothTriggerModule module, Provider<BluetoothAdapter> adapterProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider) {
    this.module = module;
    this.adapterProvider = adapterProvider;
    this.scanSettingsTransformerProvider = scanSettingsTransformerProvider;
  }

  @Override
  public BluetoothBackgroundTriggerConfigurator get() {
    // Arguments are evaluated left to right, adapter first. A null adapter is passed on unchanged,
    // but the returned configurator must not be null, or checkNotNull throws NullPointerException.
    return Preconditions.checkNotNull(module.providesBluetoothTriggerConfigurator(adapterProvider.get(), scanSettingsTransformerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothBackgroundTriggerConfigurator> create(
      BluetoothTriggerModule module, Provider<BluetoothAdapter> adapterProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider) {
    return new BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory(module, adapterProvider, scanSettingsTransformerProvider);
  }
}
