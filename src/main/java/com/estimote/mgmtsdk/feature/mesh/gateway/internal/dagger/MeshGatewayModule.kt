/*
 * Supplies the object graph for the mesh gateway component. The constructor carries the context,
 * credentials, beacon manager, connection provider and scanner, which are handed back unchanged,
 * except the credentials, which only feed the cloud client. The other providers build the cloud
 * client, an in-memory store, a timer-based action trigger and the use cases. Every provider is
 * marked MeshGatewayScope, so each type is built once per component and shared; the single
 * LocalDataStore, for example, reaches the command, sync, scanning, confirmation and report use
 * cases. Four use cases finally meet in EstimoteMeshGateway.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import android.content.Context
import android.os.Build

import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloudFactory
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.TimerBasedMeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.InMemoryLocalDataStorage
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.RxTimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase

import dagger.Module
import dagger.Provides

@Module
internal class MeshGatewayModule(private val applicationContext: Context,
                                 private val appId: String,
                                 private val appToken: String,
                                 private val beaconManager: BeaconManager,
                                 private val connectionProvider: DeviceConnectionProvider,
                                 private val bluetoothScanner: BluetoothScanner) {

    /**
     * Builds the component's one cloud client from the app id and token. SdkInfo pairs a fixed
     * version string and SDK name with the device's Android release from Build.VERSION.RELEASE.
     * The command, sync, version-confirmation and report use cases all receive this same instance.
     */
    @MeshGatewayScope
    @Provides
    fun provideManagementCloud(): ManagementCloud = ManagementCloudFactory().create(
        applicationContext,
        appId,
        appToken,
        SdkInfo("1.0.3", "EstimoteSDK", Build.VERSION.RELEASE)
    )

    /**
     * No provider in this module consumes Context; it is bound so that whatever the component
     * injects can request it.
     */
    @Provides
    @MeshGatewayScope
    fun provideApplicationContext(): Context = applicationContext

    @MeshGatewayScope
    @Provides
    fun provideBeaconManager(): BeaconManager = beaconManager

    @MeshGatewayScope
    @Provides
    fun provideDeviceConnectionProvider(): DeviceConnectionProvider = connectionProvider

    /**
     * Scoping makes this store a single instance per component, so its contents live only as long
     * as that component; a new Dagger.create gets a new store.
     */
    @MeshGatewayScope
    @Provides
    fun provideLocalDataStore(): LocalDataStore = InMemoryLocalDataStorage()

    /**
     * MeshGatewayConfiguration is a Kotlin object, so this returns the same singleton whatever the
     * component, and the scope changes nothing here.
     */
    @MeshGatewayScope
    @Provides
    fun provideMeshGatewayConfiguration(): MeshGatewayConfiguration = MeshGatewayConfiguration

    /**
     * The timer service reads the shared configuration; the action trigger below is built on it,
     * and the sync use case takes that trigger.
     */
    @MeshGatewayScope
    @Provides
    fun provideTimeService(configuration: MeshGatewayConfiguration): TimerService = RxTimerService(configuration)

    @MeshGatewayScope
    @Provides
    fun provideActionTrigger(timerService: TimerService): MeshActionsTrigger = TimerBasedMeshActionsTrigger(timerService)

    /**
     * Command execution gets device access through the beacon manager and connection provider,
     * plus the cloud client, the shared store and the configuration.
     */
    @MeshGatewayScope
    @Provides
    fun provideExecuteMeshCommandUseCase(beaconManager: BeaconManager,
                                         connectionProvider: DeviceConnectionProvider,
                                         configuration: MeshGatewayConfiguration,
                                         dataStore: LocalDataStore,
                                         managementCloud: ManagementCloud): ExecuteMeshCommandUseCase {
        return ExecuteMeshCommandUseCase(beaconManager, connectionProvider, configuration, dataStore, managementCloud)
    }

    /**
     * Sync is wired to the timer-based trigger, the shared cloud client and the shared store.
     */
    @MeshGatewayScope
    @Provides
    fun provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(actionsTrigger: MeshActionsTrigger,
                                                                    managementCloud: ManagementCloud,
                                                                    dataStore: LocalDataStore): SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase {
        return SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(actionsTrigger, managementCloud, dataStore)
    }

    @MeshGatewayScope
    @Provides
    fun provideBluetoothScanner(): BluetoothScanner = bluetoothScanner

    /**
     * Receives the same scanner and store instances that the version-confirmation and report use
     * cases receive.
     */
    @MeshGatewayScope
    @Provides
    fun provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(bluetoothScanner: BluetoothScanner,
                                                                        localDataStore: LocalDataStore): ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase {
        return ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(bluetoothScanner, localDataStore)
    }

    @MeshGatewayScope
    @Provides
    fun provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(bluetoothScanner: BluetoothScanner,
                                                                       localDataStore: LocalDataStore,
                                                                       managementCloud: ManagementCloud): ConfirmSettingsVersionBasedOnScannedConnectivityPackets {
        return ConfirmSettingsVersionBasedOnScannedConnectivityPackets(bluetoothScanner, localDataStore, managementCloud)
    }

    /**
     * Joins the scanning use case and the version-confirmation use case into one; both were built
     * with the same scanner and store instances.
     */
    @MeshGatewayScope
    @Provides
    fun provideConfirmMeshSettingsToCloudUseCase(processIncomingMeshPacketsUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
                                                 confirmSettingsVersionToCloudUseCase: ConfirmSettingsVersionBasedOnScannedConnectivityPackets): ConfirmMeshSettingsToCloudUseCase {
        return ConfirmMeshSettingsToCloudUseCase(processIncomingMeshPacketsUseCase, confirmSettingsVersionToCloudUseCase)
    }

    @MeshGatewayScope
    @Provides
    fun provideReadMeshReportUseCase(bluetoothScanner: BluetoothScanner,
                                     managementCloud: ManagementCloud,
                                     dataStore: LocalDataStore): ReadMeshReportUseCase {
        return ReadMeshReportUseCase(bluetoothScanner, managementCloud, dataStore)
    }

    /**
     * Top of the graph: returns the concrete EstimoteMeshGateway assembled from the four use
     * cases, created once per component like every other binding here.
     */
    @MeshGatewayScope
    @Provides
    fun provideMeshGateway(
            syncFromCloudToMeshUseCase: SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase,
            confirmSettingsUseCase: ConfirmMeshSettingsToCloudUseCase,
            readMeshReportUseCase: ReadMeshReportUseCase,
            executeMeshCommandUseCase: ExecuteMeshCommandUseCase): EstimoteMeshGateway {
        return EstimoteMeshGateway(
                syncFromCloudToMeshUseCase,
                confirmSettingsUseCase,
                readMeshReportUseCase,
                executeMeshCommandUseCase
        )
    }
}
