/*
 * Supplies the ExecuteMeshCommandUseCase from five dependencies: a BeaconManager, a
 * DeviceConnectionProvider, a MeshGatewayConfiguration, a LocalDataStore and a ManagementCloud. In
 * the component it is the only use case that receives the beacon manager, the connection provider
 * and the configuration. get() resolves all five providers and calls the module; the static proxy
 * takes the five objects directly. Either path rejects a null result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.coresdk.service.BeaconManager;
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory implements Factory<ExecuteMeshCommandUseCase> {
  private final MeshGatewayModule module;

  private final Provider<BeaconManager> beaconManagerProvider;

  private final Provider<DeviceConnectionProvider> connectionProvider;

  /**
   * In the component this is the same configuration provider the timer service reads, so command
   * execution and the timers share one configuration object.
   */
  private final Provider<MeshGatewayConfiguration> configurationProvider;

  /**
   * Shared with the sync, scan-and-queue, settings-confirmation and report-reading use cases
   * through the component's single DoubleCheck store.
   */
  private final Provider<LocalDataStore> dataStoreProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  public MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory(
      MeshGatewayModule module, 
      Provider<BeaconManager> beaconManagerProvider, 
      Provider<DeviceConnectionProvider> connectionProvider, 
      Provider<MeshGatewayConfiguration> configurationProvider, 
      Provider<LocalDataStore> dataStoreProvider, 
      Provider<ManagementCloud> managementCloudProvider) {  
    this.module = module;
    this.beaconManagerProvider = beaconManagerProvider;
    this.connectionProvider = connectionProvider;
    this.configurationProvider = configurationProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.managementCloudProvider = managementCloudProvider;
  }

  @Override 
  public ExecuteMeshCommandUseCase get() {  
    // Providers are resolved left to right on every call. If the store and cloud client were
    // already built for another use case, those get() calls return the cached objects, and only
    // the beacon manager and connection provider are created here. The argument order must match
    // the module method's parameter order.
    return Preconditions.checkNotNull(
        module.provideExecuteMeshCommandUseCase(
            beaconManagerProvider.get(), 
            connectionProvider.get(), 
            configurationProvider.get(), 
            dataStoreProvider.get(), 
            managementCloudProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory create(
      MeshGatewayModule module, 
      Provider<BeaconManager> beaconManagerProvider, 
      Provider<DeviceConnectionProvider> connectionProvider, 
      Provider<MeshGatewayConfiguration> configurationProvider, 
      Provider<LocalDataStore> dataStoreProvider, 
      Provider<ManagementCloud> managementCloudProvider) {  
    return new MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory(module, beaconManagerProvider, connectionProvider, configurationProvider, dataStoreProvider, managementCloudProvider);
  }

  /** Proxies {@link MeshGatewayModule#provideExecuteMeshCommandUseCase(BeaconManager, DeviceConnectionProvider, MeshGatewayConfiguration, LocalDataStore, ManagementCloud)}. */
  public static ExecuteMeshCommandUseCase proxyProvideExecuteMeshCommandUseCase(
      MeshGatewayModule instance, 
      BeaconManager beaconManager, 
      DeviceConnectionProvider connectionProvider, 
      MeshGatewayConfiguration configuration, 
      LocalDataStore dataStore, 
      ManagementCloud managementCloud) {  
    // Same null check, with all five dependencies supplied by the caller; no provider is
    // consulted.
    return Preconditions.checkNotNull(
        instance.provideExecuteMeshCommandUseCase(
            beaconManager, 
            connectionProvider, 
            configuration, 
            dataStore, 
            managementCloud), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
