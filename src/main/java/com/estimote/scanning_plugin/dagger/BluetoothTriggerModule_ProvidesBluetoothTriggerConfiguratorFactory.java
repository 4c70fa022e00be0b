/*
 * Builds the BluetoothBackgroundTriggerConfigurator by fetching an adapter, a scan settings
 * transformer provider and a services UUID config from their providers and passing them to
 * BluetoothTriggerModule.providesBluetoothTriggerConfigurator. All three values are pulled on
 * every get, in argument order, and nothing is cached. A null configurator from the module is
 * rejected with a NullPointerException rather than reaching the caller.
 */
package com.estimote.scanning_plugin.dagger;

import android.bluetooth.BluetoothAdapter;

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator;
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ServicesUuidConfig;
import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory implements Factory<BluetoothBackgroundTriggerConfigurator> {
  private final BluetoothTriggerModule module;

  private final Provider<BluetoothAdapter> adapterProvider;

  private final Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider;

  private final Provider<ServicesUuidConfig> servicesUuidConfigProvider;

  public BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory(
      BluetoothTriggerModule module,
      Provider<BluetoothAdapter> adapterProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider,
      Provider<ServicesUuidConfig> servicesUuidConfigProvider) {
    this.module = module;
    this.adapterProvider = adapterProvider;
    this.scanSettingsTransformerProvider = scanSettingsTransformerProvider;
    this.servicesUuidConfigProvider = servicesUuidConfigProvider;
  }

  @Override
  public BluetoothBackgroundTriggerConfigurator get() {
    // Only the module's return value is checked here; a null adapter from its provider is handed
    // to the module unchecked.
    return Preconditions.checkNotNull(
        module.providesBluetoothTriggerConfigurator(
            adapterProvider.get(),
            scanSettingsTransformerProvider.get(),
            servicesUuidConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same four arguments in the same order as the constructor and adds no other
   * behaviour.
   */
  public static Factory<BluetoothBackgroundTriggerConfigurator> create(
      BluetoothTriggerModule module,
      Provider<BluetoothAdapter> adapterProvider,
      Provider<ScanSettingsTransformerProvider> scanSettingsTransformerProvider,
      Provider<ServicesUuidConfig> servicesUuidConfigProvider) {
    return new BluetoothTriggerModule_ProvidesBluetoothTriggerConfiguratorFactory(
        module, adapterProvider, scanSettingsTransformerProvider, servicesUuidConfigProvider);
  }
}
