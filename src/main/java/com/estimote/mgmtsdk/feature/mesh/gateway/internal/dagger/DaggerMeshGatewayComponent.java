/*
 * Builds the object graph behind MeshGateway from a single MeshGatewayModule. initialize wires one
 * provider per dependency, and each is wrapped in DoubleCheck: the first get() creates the value
 * and later calls reuse it, so every dependency is one instance for the life of this component.
 * inject then resolves the top-level EstimoteMeshGateway, which pulls in the four use cases and
 * everything beneath them, and writes it into the MeshGateway. The Builder must be given the
 * module before build() is called.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.coresdk.service.BeaconManager;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway_MembersInjector;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMeshGatewayComponent implements MeshGatewayComponent {
  /**
   * Read by both the timer service and the command use case; because of the DoubleCheck wrapper,
   * both receive the same configuration object.
   */
  private Provider<MeshGatewayConfiguration> provideMeshGatewayConfigurationProvider;

  private Provider<TimerService> provideTimeServiceProvider;

  private Provider<MeshActionsTrigger> provideActionTriggerProvider;

  private Provider<ManagementCloud> provideManagementCloudProvider;

  /**
   * One store instance, passed to five use case factories (sync, scan-and-queue, settings
   * confirmation, report reading and command execution), so all of them work on the same stored
   * data.
   */
  private Provider<LocalDataStore> provideLocalDataStoreProvider;

  private Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>
      provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseProvider;

  /**
   * One scanner instance, shared by the scan-and-queue, settings-confirmation and report-reading
   * use cases.
   */
  private Provider<BluetoothScanner> provideBluetoothScannerProvider;

  private Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>
      provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider;

  private Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>
      provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider;

  private Provider<ConfirmMeshSettingsToCloudUseCase> provideConfirmMeshSettingsToCloudUseCaseProvider;

  private Provider<ReadMeshReportUseCase> provideReadMeshReportUseCaseProvider;

  private Provider<BeaconManager> provideBeaconManagerProvider;

  private Provider<DeviceConnectionProvider> provideDeviceConnectionProvider;

  private Provider<ExecuteMeshCommandUseCase> provideExecuteMeshCommandUseCaseProvider;

  private Provider<EstimoteMeshGateway> provideMeshGatewayProvider;

  /**
   * Private, so a component is only created through Builder.build, after the module has been
   * checked.
   */
  private DaggerMeshGatewayComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters because each factory captures the current value of a Provider field when create
   * runs. A provider must therefore be assigned before any line that passes it on. Moving the
   * gateway line above the sync line, for example, would hand null to the gateway factory, and the
   * first get() would fail with a NullPointerException. No object is built here; instances are
   * created lazily the first time inject walks the graph.
   */
  private void initialize(final Builder builder) {  
    this.provideMeshGatewayConfigurationProvider = DoubleCheck.provider(MeshGatewayModule_ProvideMeshGatewayConfigurationFactory.create(builder.meshGatewayModule));
    this.provideTimeServiceProvider = DoubleCheck.provider(MeshGatewayModule_ProvideTimeServiceFactory.create(builder.meshGatewayModule, provideMeshGatewayConfigurationProvider));
    this.provideActionTriggerProvider = DoubleCheck.provider(MeshGatewayModule_ProvideActionTriggerFactory.create(builder.meshGatewayModule, provideTimeServiceProvider));
    this.provideManagementCloudProvider = DoubleCheck.provider(MeshGatewayModule_ProvideManagementCloudFactory.create(builder.meshGatewayModule));
    this.provideLocalDataStoreProvider = DoubleCheck.provider(MeshGatewayModule_ProvideLocalDataStoreFactory.create(builder.meshGatewayModule));
    // Example: the first get() on this provider builds the actions trigger, which builds the timer
    // service, which builds the configuration. Later requests for any of those return the cached
    // objects.
    this.provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseProvider = DoubleCheck.provider(MeshGatewayModule_ProvideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseFactory.create(builder.meshGatewayModule, provideActionTriggerProvider, provideManagementCloudProvider, provideLocalDataStoreProvider));
    this.provideBluetoothScannerProvider = DoubleCheck.provider(MeshGatewayModule_ProvideBluetoothScannerFactory.create(builder.meshGatewayModule));
    this.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider = DoubleCheck.provider(MeshGatewayModule_ProvideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseFactory.create(builder.meshGatewayModule, provideBluetoothScannerProvider, provideLocalDataStoreProvider));
    this.provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider = DoubleCheck.provider(MeshGatewayModule_ProvideConfirmSettingsVersionBasedOnScannedConnectivityPacketsFactory.create(builder.meshGatewayModule, provideBluetoothScannerProvider, provideLocalDataStoreProvider, provideManagementCloudProvider));
    this.provideConfirmMeshSettingsToCloudUseCaseProvider = DoubleCheck.provider(MeshGatewayModule_ProvideConfirmMeshSettingsToCloudUseCaseFactory.create(builder.meshGatewayModule, provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCaseProvider, provideConfirmSettingsVersionBasedOnScannedConnectivityPacketsProvider));
    this.provideReadMeshReportUseCaseProvider = DoubleCheck.provider(MeshGatewayModule_ProvideReadMeshReportUseCaseFactory.create(builder.meshGatewayModule, provideBluetoothScannerProvider, provideManagementCloudProvider, provideLocalDataStoreProvider));
    this.provideBeaconManagerProvider = DoubleCheck.provider(MeshGatewayModule_ProvideBeaconManagerFactory.create(builder.meshGatewayModule));
    this.provideDeviceConnectionProvider = DoubleCheck.provider(MeshGatewayModule_ProvideDeviceConnectionProviderFactory.create(builder.meshGatewayModule));
    this.provideExecuteMeshCommandUseCaseProvider = DoubleCheck.provider(MeshGatewayModule_ProvideExecuteMeshCommandUseCaseFactory.create(builder.meshGatewayModule, provideBeaconManagerProvider, provideDeviceConnectionProvider, provideMeshGatewayConfigurationProvider, provideLocalDataStoreProvider, provideManagementCloudProvider));
    // Top of the graph; it depends on the sync, settings-confirmation, report-reading and command
    // use cases.
    this.provideMeshGatewayProvider = DoubleCheck.provider(MeshGatewayModule_ProvideMeshGatewayFactory.create(builder.meshGatewayModule, provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCaseProvider, provideConfirmMeshSettingsToCloudUseCaseProvider, provideReadMeshReportUseCaseProvider, provideExecuteMeshCommandUseCaseProvider));
  }

  /**
   * Each call reads the DoubleCheck-wrapped gateway provider, so two MeshGateway objects injected
   * from one component share the same EstimoteMeshGateway.
   */
  @Override
  public void inject(MeshGateway meshGateway) {  
    injectMeshGateway(meshGateway);
  }

  /**
   * Calls the static injector method with the cached gateway instead of creating a
   * MeshGateway_MembersInjector, and returns the same instance it was given.
   */
  private MeshGateway injectMeshGateway(MeshGateway instance) {  
    MeshGateway_MembersInjector.injectEstimoteMeshGateway(instance, provideMeshGatewayProvider.get());
    return instance;
  }

  /**
   * Collects the component's only input, the module, which every factory in initialize reads.
   */
  public static final class Builder {
    private MeshGatewayModule meshGatewayModule;
  
    private Builder() {  
    }
  
    public MeshGatewayComponent build() {  
      // Without this check every factory would receive a null module, so build fails early with an
      // IllegalStateException naming the module class.
      if (meshGatewayModule == null) {
        throw new IllegalStateException(MeshGatewayModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerMeshGatewayComponent(this);
    }
  
    public Builder meshGatewayModule(MeshGatewayModule meshGatewayModule) {  
      // A null module is rejected here with a NullPointerException, so the check in build only
      // trips when this setter was never called.
      this.meshGatewayModule = Preconditions.checkNotNull(meshGatewayModule);
      return this;
    }
  }
}
