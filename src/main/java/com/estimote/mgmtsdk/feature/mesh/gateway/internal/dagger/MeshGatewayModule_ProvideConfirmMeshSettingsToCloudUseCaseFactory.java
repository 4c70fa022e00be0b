/*
 * Supplies the ConfirmMeshSettingsToCloudUseCase from two other use cases: the one that scans for
 * mesh packets and queues them, and the one that confirms settings versions from scanned
 * connectivity packets. The component passes its scan-and-queue provider as
 * processIncomingMeshPacketsUseCaseProvider and its settings-version provider as
 * confirmSettingsVersionToCloudUseCaseProvider. get() resolves both providers and calls the
 * module; the static proxy takes both use cases as arguments. Either path rejects a null result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory implements Factory<ConfirmMeshSettingsToCloudUseCase> {
  private final MeshGatewayModule module;

  /**
   * Holds the scan-and-queue use case provider.
   */
  private final Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
      processIncomingMeshPacketsUseCaseProvider;

  /**
   * Holds the settings-version confirmation provider, which in the component shares its scanner
   * and data store with the scan-and-queue use case.
   */
  private final Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
      confirmSettingsVersionToCloudUseCaseProvider;

  public MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory(
      MeshGatewayModule module, 
      Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
          processIncomingMeshPacketsUseCaseProvider, 
      Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
          confirmSettingsVersionToCloudUseCaseProvider) {  
    this.module = module;
    this.processIncomingMeshPacketsUseCaseProvider = processIncomingMeshPacketsUseCaseProvider;
    this.confirmSettingsVersionToCloudUseCaseProvider = confirmSettingsVersionToCloudUseCaseProvider;
  }

  @Override 
  public ConfirmMeshSettingsToCloudUseCase get() {  
    // Java evaluates arguments left to right, so on a fresh component the scan-and-queue use case,
    // and with it the shared scanner and store, is built before the settings-version one. The
    // second use case then reuses those cached objects. The two parameter types differ, so
    // swapping the arguments would not compile.
    return Preconditions.checkNotNull(
        module.provideConfirmMeshSettingsToCloudUseCase(
            processIncomingMeshPacketsUseCaseProvider.get(), 
            confirmSettingsVersionToCloudUseCaseProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory create(
      MeshGatewayModule module, 
      Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
          processIncomingMeshPacketsUseCaseProvider, 
      Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
          confirmSettingsVersionToCloudUseCaseProvider) {  
    return new MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory(module, processIncomingMeshPacketsUseCaseProvider, confirmSettingsVersionToCloudUseCaseProvider);
  }

  /** Proxies {@link MeshGatewayModule#provideConfirmMeshSettingsToCloudUseCase(ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase, ConfirmSettingsVersionBasedOnScannedConnectivityPackets)}. */
  public static ConfirmMeshSettingsToCloudUseCase proxyProvideConfirmMeshSettingsToCloudUseCase(
      MeshGatewayModule instance, 
      ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase processIncomingMeshPacketsUseCase, 
      ConfirmSettingsVersionBasedOnScannedConnectivityPackets confirmSettingsVersionToCloudUseCase) {  
    // Same call and null check as get(), using instances the caller already holds instead of
    // resolving providers.
    return Preconditions.checkNotNull(
        instance.provideConfirmMeshSettingsToCloudUseCase(
            processIncomingMeshPacketsUseCase, 
            confirmSettingsVersionToCloudUseCase), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
