/*
 * Processes mesh commands from a local queue one at a time: each accepted command drives a chain
 * that connects the beacon manager and connection service, then scans for a configurable device in
 * the command's mesh. It connects to that device and either reads a scan report and pushes it to
 * the cloud, or reads the device's mesh settings version and records it in the local store. A
 * subscriber that requests one command at a time asks for the next only after the current chain
 * completes or fails. Failures anywhere in the chain restart the whole chain until the configured
 * retry count is used up.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.service.BeaconManager
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.cloud.MeshScanReport
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.connection.protocol.Protocol
import com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.mgmtsdk.feature.settings.MeshSettings
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subscribers.ResourceSubscriber
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Holds no mutable state of its own; applied settings versions live in the data store, which both
 * gates incoming commands and receives the versions read from devices.
 */
internal class ExecuteMeshCommandUseCase(
        private val beaconManager: BeaconManager,
        private val connectionProvider: DeviceConnectionProvider,
        private val configuration: MeshGatewayConfiguration,
        private val dataStore: LocalDataStore,
        private val managementCloud: ManagementCloud
) {

    /**
     * Subscribes right away, and the returned handler's dispose cancels the command subscription
     * so no further commands are taken.
     */
    fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        return forEachNewCommandOnMeshCommandQueue()
                .ifCommandShouldBeExecuted()
                .processCommandsOneByOne()
    }

    /**
     * The buffer strategy keeps commands that arrive while one is being processed, because the
     * subscriber below requests only one at a time.
     */
    private fun forEachNewCommandOnMeshCommandQueue(): Flowable<MeshCommand> =
            dataStore.onMeshCommandQueued().toFlowable(BackpressureStrategy.BUFFER)

    /**
     * Scan report commands always pass. Other commands pass only with a non-zero settings version
     * not yet marked applied for their mesh. Example: version 0 is dropped, and version 7 passes
     * until the store reports 7 applied for that mesh.
     */
    private fun Flowable<MeshCommand>.ifCommandShouldBeExecuted(): Flowable<MeshCommand> {
        return this.filter {
            val isNotSettingsVersionApplied =
                    (it.settingsVersion != 0 && !dataStore.isSettingsVersionAppliedForMesh(it.meshId, it.settingsVersion))
            val isScanReportCommand = it is SyncScanReportCommand

            val shouldBeExecuted = isNotSettingsVersionApplied || isScanReportCommand
            L.d("MeshGateway::ExecuteMeshCommandUseCase - popped command $it, " +
                    "process further: $shouldBeExecuted")

            shouldBeExecuted
        }
    }

    private fun Flowable<MeshCommand>.processCommandsOneByOne(): GatewayUseCase.UseCaseExecutionHandler {
        // Demand is driven by hand so that the next command is delivered only after the current
        // device chain finishes.
        val subscription = object : ResourceSubscriber<MeshCommand>() {
            override fun onStart() {
                // Without this first request the subscriber would never receive a command.
                request(1)
            }

            override fun onNext(command: MeshCommand) {
                L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to process command: $command")

                // Runs asynchronously, so onNext returns before the command is done, and the
                // request calls in the completion and error handlers pull the next command. The
                // chain order matters: scanning needs both services connected, and the connection
                // needs a device from the filtered scan.
                whenBeaconManagerConnects()
                        .andDeviceConnectionProviderConnects()
                        .scanForConfigurableDevices()
                        .filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(command)
                        .stopConfigurableDevicesScanIfWeGotSomeDevices()
                        .triggerTimeoutErrorIfScanTookToLong()
                        .obtainConnectionToFirstFromTheScannedDevice()
                        .connectToBeacon()
                        .executeActionBaserOnCommandType(command)
                        .disconnectFromBeacon()
                        .applyRetryPolicyIfSomethingBadHappened()
                        .take(1)
                        .subscribe(
                                {
                                    // The take(1) below makes completion follow this item, so the
                                    // completion handler asks for the next command.
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Successfully processed command: $command")
                                },
                                {
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while processed command: $command, cause: $it, ${it.message}")
                                    // A command that still fails after all retries is only logged,
                                    // and processing moves on to the next queued command.
                                    request(1)
                                },
                                {
                                    L.d("MeshGateway::ExecuteMeshCommandUseCase - COMPLETED: $command")
                                    request(1)
                                }
                        )
            }

            // After this the subscriber is terminated, so no further commands are processed.
            override fun onError(cause: Throwable) {
                L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while processing mesh command: $cause; ${cause.message}")
            }

            override fun onComplete() {
                L.d("MeshGateway::ExecuteMeshCommandUseCase - ExecuteMeshCommandUseCase completed")
            }
        }

        this.subscribe(subscription)

        return SimpleUseCaseExecutionHandler(
                {
                    subscription.dispose()
                }
        )
    }

    private fun whenBeaconManagerConnects(): Observable<BeaconManager> {
        // Emits once the beacon manager's connect callback fires, and take(1) then completes it.
        return Observable.create<BeaconManager> {
            beaconManager.connect {
                it.onNext(beaconManager)
            }
        }
                .take(1)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Beacon Manager connected ${Throwable().printStackTrace()}")
                    it
                }
    }

    private fun Observable<BeaconManager>.andDeviceConnectionProviderConnects(): Observable<DeviceConnectionProvider> {
        // flatMap delays connecting the connection service until the beacon manager has connected.
        return this.flatMap {
            Observable.create<DeviceConnectionProvider> { observer ->
                connectionProvider.connectToService {
                    observer.onNext(connectionProvider)
                }
            }
        }
                .take(1)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Device Connection provider connected")
                    it
                }
    }

    private fun Observable<DeviceConnectionProvider>.scanForConfigurableDevices(): Observable<List<ConfigurableDevice>> {
        return this.flatMap {

            // Emits every list of devices the scan reports, with no end of its own; the chain
            // stops it with take(1), timeout or retry.
            Observable.create<List<ConfigurableDevice>> { observer ->
                beaconManager.setConfigurableDevicesListener {
                    observer.onNext(it)
                }
                // Runs when this scan is disposed, for example by the downstream take(1), a
                // timeout or a retry resubscription, so discovery does not keep running.
                observer.setCancellable {
                    beaconManager.stopConfigurableDevicesDiscovery()
                }
                // The listener and cancellable are set before discovery starts, so no early result
                // is missed.
                beaconManager.startConfigurableDevicesDiscovery()
            }
        }.map {
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Scanned devices: $it")
            it
        }
    }

    private fun Observable<List<ConfigurableDevice>>
            .filterOutTheOnesThatDoNotBelongsToMeshWeAreProcessing(meshCommand: MeshCommand): Observable<List<ConfigurableDevice>> {

        return this.map {
            // Matches a device by comparing the hex form of its id with the command's device id
            // strings.
            it.filter {
                meshCommand.deviceIds.contains(it.deviceId.toHexString())
            }
        }
                .filter {
                    // Scan rounds with no device from this mesh are dropped, so the chain keeps
                    // waiting for later rounds until the timeout fires.
                    it.isNotEmpty()
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Devices in my mesh: $it")
                    it
                }
    }

    private fun Observable<List<ConfigurableDevice>>.stopConfigurableDevicesScanIfWeGotSomeDevices(): Observable<List<ConfigurableDevice>> {
        return this
                .map {
                    // Swapping in an empty listener stops further scan results from reaching this
                    // chain.
                    beaconManager.setConfigurableDevicesListener {}
                    beaconManager.stopConfigurableDevicesDiscovery()
                    it
                }
                .take(1)
    }

    private fun Observable<List<ConfigurableDevice>>.triggerTimeoutErrorIfScanTookToLong(): Observable<List<ConfigurableDevice>> {
        return this
                .timeout(configuration.configurableDevicesScanTimeoutValue, configuration.configurableDevicesScanTimeoutUnit)
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to obtain connection: $it")
                    it
                }
    }

    private fun Observable<List<ConfigurableDevice>>.obtainConnectionToFirstFromTheScannedDevice(): Observable<DeviceConnection> {
        return this
                .map {
                    // first() cannot fail here, because the filter above only lets non-empty lists
                    // through.
                    connectionProvider.getConnection(it.first())
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Attempting to connect: $it")
                    it
                }
    }

    private fun Observable<DeviceConnection>.connectToBeacon(): Observable<DeviceConnection> {
        return this
                .flatMap { connection ->
                    Observable.create<DeviceConnection> { observer ->
                        connection.connect(object : DeviceConnectionCallback {
                            override fun onConnected() {
                                observer.onNext(connection)
                            }

                            override fun onDisconnected() {
                            }

                            override fun onConnectionFailed(cause: DeviceConnectionException) {
                                observer.onError(cause)
                            }
                        })
                    }
                }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Connected: $it")
                    it
                }
    }

    private fun Observable<DeviceConnection>.executeActionBaserOnCommandType(command: MeshCommand): Observable<DeviceConnection> {
        // Both branches end by emitting the same connection, so the disconnect step and the retry
        // policy apply to either kind of command.
        return if (command is SyncScanReportCommand) {
            this
                    .readMeshScanReportFromConnectedBeacon(command)
                    .andPushMeshScanReportToCloud()
        } else {
            this.markSettingsVersionAsSynchronizedForGivenMesh(command)
        }
    }

    private fun Observable<DeviceConnection>.
            readMeshScanReportFromConnectedBeacon(command: MeshCommand): Observable<Pair<DeviceConnection, MeshScanReport>> {
        return this.flatMap { connection ->

            Observable.create<Pair<DeviceConnection, MeshScanReport>> { observer ->
                connection.settings.meshSettings
                        .readNearablesScanReport(object : MeshSettings.NearablesScanReportCallback {
                            override fun onSuccess(data: List<ByteArray>) {
                                // The report carries the command's settings version, the current
                                // time in whole seconds (for example 1700000000123 ms gives
                                // 1700000000), and each data entry in hex form.
                                val meshScanReport = MeshScanReport(
                                        command.settingsVersion,
                                        (System.currentTimeMillis() / 1000),
                                        data.map(ByteArray::toHexString)
                                )

                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Report obtained from device: $meshScanReport")

                                observer.onNext(Pair(connection, meshScanReport))
                            }

                            override fun onError(cause: Throwable) {
                                // Closing before passing on the error stops a retry from finding
                                // this connection still open.
                                if (connection.isConnected) {
                                    L.e("MeshGateway::ExecuteMeshCommandUseCase  - Closing active connection due to error: $cause; ${cause.message}")
                                    connection.close()
                                }

                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while reading report from device: $cause; ${cause.message}")
                                observer.onError(cause)
                            }
                        })
            }
        }
    }

    private fun Observable<Pair<DeviceConnection, MeshScanReport>>
            .andPushMeshScanReportToCloud() : Observable<DeviceConnection> {

        // The cloud call's result is replaced by the connection so the chain can close it
        // afterwards.
        return this.flatMap {

            val (connection, report) = it
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Pushing report to cloud...")

            managementCloud.sendMeshScanReport(report)
                    .map { connection }
                    .doOnError { cause ->
                        L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while posting report to cloud: $cause; ${cause.message}")
                        // The connection is closed here because the error skips the disconnect
                        // step further down.
                        connection.close()
                        // Rethrown so the error still reaches the retry policy
                        throw cause
                    }
        }

    }

    private fun Observable<DeviceConnection>
            .markSettingsVersionAsSynchronizedForGivenMesh(command: MeshCommand): Observable<DeviceConnection> {
        return this.flatMap { connection ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - GOT request to process sync buffer command")

            // Reads the mesh settings version stored on the connected device rather than trusting
            // the command's value.
            Observable.create<DeviceConnection> { observer ->
                connection.readProperty(
                        DevicePropertyIds.MESH_SETTINGS_VERSION,
                        object : Protocol.ReadCallback {
                            override fun onSuccess(data: ByteArray?) {
                                // Decodes the first four bytes as a little-endian int; for example
                                // 07 00 00 00 gives 7.
                                val buffer = ByteBuffer
                                        .wrap(data)
                                        .order(ByteOrder.LITTLE_ENDIAN)

                                val settingsVersion = buffer.int
                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Settings version loaded from beacon: $settingsVersion")

                                // Records the version reported by the device, which can differ
                                // from the command's settingsVersion; the filter at the top of the
                                // file checks against these stored values.
                                dataStore.setMeshSettingsVersionApplied(command.meshId, settingsVersion)
                                observer.onNext(connection)
                            }

                            override fun onFailure(cause: DeviceConnectionException) {
                                // Closed before the error is passed on, because the error skips
                                // the disconnect step.
                                if (connection.isConnected) {
                                    connection.close()
                                }
                                L.d("MeshGateway::ExecuteMeshCommandUseCase - Error occurred while reading settings version from device: $cause; ${cause.message}")
                                observer.onError(cause)
                            }
                        }
                )
            }
        }
    }

    private fun Observable<DeviceConnection>.disconnectFromBeacon(): Observable<DeviceConnection> {
        // Reached only on success, because error paths close the connection themselves.
        return this.map {
            it.close()
            it
        }
                .map {
                    L.d("MeshGateway::ExecuteMeshCommandUseCase - Disconnected from beacon")
                    it
                }
    }

    private fun <T> Observable<T>.applyRetryPolicyIfSomethingBadHappened(): Observable<T> {
        // Covers the whole chain, so each retry reconnects the beacon manager, scans again and
        // reconnects to a device. The retry count given here starts at 1, so a configured value of
        // 3 allows two retries and three attempts in total.
        return this.retry { retryCount, cause ->
            L.d("MeshGateway::ExecuteMeshCommandUseCase - Applying retry policy due to $cause, ${cause?.message}. Retry count: $retryCount")
            retryCount < configuration.pushMessageBufferFromCloudToMeshRetryCount
        }
    }
}
