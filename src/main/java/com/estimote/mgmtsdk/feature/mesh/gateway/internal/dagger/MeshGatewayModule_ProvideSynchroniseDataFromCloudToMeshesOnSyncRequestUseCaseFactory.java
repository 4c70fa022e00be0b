/*
 * Yields SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase by passing a MeshActionsTrigger, a
 * ManagementCloud and a LocalDataStore to the module. The three dependencies stay behind Providers
 * until get() runs; they are then resolved in that order, and the module's result is checked for
 * null. Because Factory extends Provider, this class fits the syncFromCloudToMeshUseCaseProvider
 * slot of the gateway factory.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class
    MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory
        implements Factory<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> {
  private final MeshGatewayModule module;

  private final Provider<MeshActionsTrigger> actionsTriggerProvider;

  private final Provider<ManagementCloud> managementCloudProvider;

  private final Provider<LocalDataStore> dataStoreProvider;

  /**
   * The three providers are kept as given, and none is invoked until get().
   */
  public MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory(
      MeshGatewayModule module,
      Provider<MeshActionsTrigger> actionsTriggerProvider,
      Provider<ManagementCloud> managementCloudProvider,
      Provider<LocalDataStore> dataStoreProvider) {
    this.module = module;
    this.actionsTriggerProvider = actionsTriggerProvider;
    this.managementCloudProvider = managementCloudProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase get() {
    // Trigger, cloud and store are resolved left to right. An exception from one leaves the later
    // providers uncalled and produces no use case.
    return Preconditions.checkNotNull(
        module.provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
            actionsTriggerProvider.get(), managementCloudProvider.get(), dataStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory
      create(
          MeshGatewayModule module,
          Provider<MeshActionsTrigger> actionsTriggerProvider,
          Provider<ManagementCloud> managementCloudProvider,
          Provider<LocalDataStore> dataStoreProvider) {
    return new MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory(
        module, actionsTriggerProvider, managementCloudProvider, dataStoreProvider);
  }

  /**
   * For callers that already hold the three dependencies; the module call and null check match
   * get().
   */
  public static SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase
      proxyProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
          MeshGatewayModule instance,
          MeshActionsTrigger actionsTrigger,
          ManagementCloud managementCloud,
          LocalDataStore localDataStore) {
    return Preconditions.checkNotNull(
        instance.provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(
            actionsTrigger, managementCloud, localDataStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
