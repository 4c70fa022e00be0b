/*
 * Creates ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase from a BluetoothScanner and a
 * LocalDataStore through the module. get() pulls both dependencies from their providers at call
 * time and returns the module's result, refusing null. The static proxy method does the same with
 * the dependencies handed in.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class
    MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory
        implements Factory<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> {
  private final MeshGatewayModule module;

  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<LocalDataStore> localDataStoreProvider;

  /**
   * Stores the providers without calling them, so creating the factory builds no scanner or store.
   */
  public MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory(
      MeshGatewayModule module,
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<LocalDataStore> localDataStoreProvider) {
    this.module = module;
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.localDataStoreProvider = localDataStoreProvider;
  }

  @Override
  public ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase get() {
    // The scanner is resolved before the store. Each get() asks both providers again and calls the
    // module again, so any reuse of instances comes from the providers or the module, not from
    // here.
    return Preconditions.checkNotNull(
        module.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
            bluetoothScannerProvider.get(), localDataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory
      create(
          MeshGatewayModule module,
          Provider<BluetoothScanner> bluetoothScannerProvider,
          Provider<LocalDataStore> localDataStoreProvider) {
    return new MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory(
        module, bluetoothScannerProvider, localDataStoreProvider);
  }

  /**
   * Takes a ready-made scanner and store and bypasses providers entirely. A null result still
   * fails with the same message.
   */
  public static ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase
      proxyProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
          MeshGatewayModule instance,
          BluetoothScanner bluetoothScanner,
          LocalDataStore localDataStore) {
    return Preconditions.checkNotNull(
        instance.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
            bluetoothScanner, localDataStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
