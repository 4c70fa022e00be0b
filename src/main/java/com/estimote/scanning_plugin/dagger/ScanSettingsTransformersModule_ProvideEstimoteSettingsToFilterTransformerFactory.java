/*
 * Supplies the visitor that turns scan settings into a list of Android ScanFilter objects by
 * calling ScanSettingsTransformersModule.provideEstimoteSettingsToFilterTransformer with a
 * BluetoothAdapter and a ServicesUuidConfig. Both inputs are fetched from their providers on every
 * get call, adapter first, and never when the factory is built.
 */
package com.estimote.scanning_plugin.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;

import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ServicesUuidConfig;
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory implements Factory<ScanSettingsVisitor<? extends List<ScanFilter>>> {
  private final ScanSettingsTransformersModule module;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<ServicesUuidConfig> servicesUuidConfigProvider;

  public ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory(ScanSettingsTransformersModule module,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<ServicesUuidConfig> servicesUuidConfigProvider) {
    this.module = module;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.servicesUuidConfigProvider = servicesUuidConfigProvider;
  }

  /**
   * The wildcard return type lets the module return a visitor that produces any List subtype of
   * ScanFilter. Each call goes back to the module, and a null result raises NullPointerException
   * instead of being returned.
   */
  @Override
  public ScanSettingsVisitor<? extends List<ScanFilter>> get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteSettingsToFilterTransformer(bluetoothAdapterProvider.get(), servicesUuidConfigProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScanSettingsVisitor<? extends List<ScanFilter>>> create(ScanSettingsTransformersModule module,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<ServicesUuidConfig> servicesUuidConfigProvider) {
    return new ScanSettingsTransformersModule_ProvideEstimoteSettingsToFilterTransformerFactory(module, bluetoothAdapterProvider, servicesUuidConfigProvider);
  }
}
