/*
 * Supplies ReadMeshReportUseCase by giving the module a BluetoothScanner, a ManagementCloud and a
 * LocalDataStore, each drawn from its own Provider when get() is called. Dagger's Factory extends
 * Provider, so the cloud and store providers can be the factories for those types, chaining one
 * get() into another.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideReadMeshReportUseCaseFactory
    implements Factory<ReadMeshReportUseCase> {
  private final MeshGatewayModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  /**
   * Accepts any Provider<LocalDataStore>. Whether repeated get() calls share one store depends on
   * that provider, not on this class.
   */
  private final Provider<LocalDataStore> dataStoreProvider;

  public MeshGatewayModule_ProvideReadMeshReportUseCaseFactory(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.managementCloudProvider = managementCloudProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ReadMeshReportUseCase get() {
    // Arguments resolve in the order scanner, cloud, store. A provider exception stops
    // construction, and a null use case from the module triggers the NullPointerException below.
    return Preconditions.checkNotNull(
        module.provideReadMeshReportUseCase(
            bluetoothScannerProvider.get(), managementCloudProvider.get(), dataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideReadMeshReportUseCaseFactory create(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    return new MeshGatewayModule_ProvideReadMeshReportUseCaseFactory(
        module, bluetoothScannerProvider, managementCloudProvider, dataStoreProvider);
  }

  /**
   * The same provision with its dependencies passed in, for callers that already hold them.
   */
  public static ReadMeshReportUseCase proxyProvideReadMeshReportUseCase(
      MeshGatewayModule instance,
      BluetoothScanner bluetoothScanner,
      ManagementCloud managementCloud,
      LocalDataStore localDataStore) {
    return Preconditions.checkNotNull(
        instance.provideReadMeshReportUseCase(bluetoothScanner, managementCloud, localDataStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
