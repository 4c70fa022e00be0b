/*
 * Supplies the ConfirmSettingsVersionBasedOnScannedConnectivityPackets use case from a
 * BluetoothScanner, a LocalDataStore and a ManagementCloud. get() resolves the three providers and
 * calls the module, while the static proxy takes the three objects directly. Both throw a
 * NullPointerException if the module returns null.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory implements Factory<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> {
  private final MeshGatewayModule module;

  /**
   * In the component this is the same DoubleCheck scanner provider given to the scan-and-queue and
   * report-reading use cases, so all three scan through one scanner.
   */
  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<LocalDataStore> localDataStoreProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  public MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory(
      MeshGatewayModule module, 
      Provider<BluetoothScanner> bluetoothScannerProvider, 
      Provider<LocalDataStore> localDataStoreProvider, 
      Provider<ManagementCloud> managementCloudProvider) {  
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.localDataStoreProvider = localDataStoreProvider;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override 
  public ConfirmSettingsVersionBasedOnScannedConnectivityPackets get() {  
    // Arguments are resolved left to right, so on a fresh component the scanner is created first,
    // then the store, then the cloud client. Each is cached by the component, so later use cases
    // receive the same objects. This factory itself keeps nothing between calls.
    return Preconditions.checkNotNull(
        module.provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            bluetoothScannerProvider.get(), 
            localDataStoreProvider.get(), 
            managementCloudProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory create(
      MeshGatewayModule module, 
      Provider<BluetoothScanner> bluetoothScannerProvider, 
      Provider<LocalDataStore> localDataStoreProvider, 
      Provider<ManagementCloud> managementCloudProvider) {  
    return new MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory(module, bluetoothScannerProvider, localDataStoreProvider, managementCloudProvider);
  }

  /** Proxies {@link MeshGatewayModule#provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(BluetoothScanner, LocalDataStore, ManagementCloud)}. */
  public static ConfirmSettingsVersionBasedOnScannedConnectivityPackets proxyProvideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
      MeshGatewayModule instance, 
      BluetoothScanner bluetoothScanner, 
      LocalDataStore localDataStore, 
      ManagementCloud managementCloud) {  
    // The caller's three objects go straight to the module, with the same null check as get().
    return Preconditions.checkNotNull(
        instance.provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            bluetoothScanner, 
            localDataStore, 
            managementCloud), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
