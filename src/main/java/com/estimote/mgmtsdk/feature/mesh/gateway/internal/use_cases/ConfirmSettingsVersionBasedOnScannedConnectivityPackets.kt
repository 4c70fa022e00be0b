/*
 * Scans Bluetooth for Estimote connectivity packets and, when the local store holds a pending
 * settings version for a scanned device, confirms that version to the management cloud. execute
 * wires three steps: a scan Observable, a pipeline that pops pending versions by a short device
 * id, and one subscription that sends confirmations and logs each result. Nothing scans until that
 * subscription exists, and disposing it through the returned handler cancels the emitter, which
 * stops the scanner. Each call to execute starts its own scan and subscription.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.cloud.MeshSettingsConfirmationRequest
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import com.estimote.coresdk.common.internal.utils.L

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ConfirmSettingsVersionBasedOnScannedConnectivityPackets(
        private val bluetoothScanner: BluetoothScanner,
        private val localDataStore: LocalDataStore,
        private val managementCloud: ManagementCloud
) : GatewayUseCase {

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        // These first two steps only build Observables; the scan begins when
        // confirmSettingsVersionToCloud subscribes.
        val packets = whenConnectivityPacketGetsScanned()
        val postedMeshCommands = popSettingsVersionIfThereIsOneToBeConfirmedForThisDevice(packets)
        val disposable = confirmSettingsVersionToCloud(postedMeshCommands)

        return buildUseCaseHandler(disposable = disposable)
    }

    // Observable that emits an event whenever EstimoteConnectivity packet is scanned
    private fun whenConnectivityPacketGetsScanned(): Observable<EstimoteConnectivity> {
        val packets = Observable.create<EstimoteConnectivity> { emitter ->
            val scanner = bluetoothScanner.estimoteConnectivityScan()
                    .withOnPacketFoundAction { packet ->
                        emitter.onNext(packet)
                    }
                    .withOnScanErrorAction { throwable ->
                        emitter.onError(throwable)
                    }
                    .start()

            // The cancellable runs on dispose and also after a scan error, so the scanner is
            // stopped either way.
            emitter.setCancellable {
                scanner.stop()
            }
        }
        return packets
    }

    // Observable.map {} operator checks if scanned estimote connectivity has a settings version that can be pinged to cloud
    private fun popSettingsVersionIfThereIsOneToBeConfirmedForThisDevice(packets: Observable<EstimoteConnectivity>): Observable<Pair<String, Int>> {
        return packets
                .map { connectivityPacket ->
                    Pair(connectivityPacket.deviceId, localDataStore.popToBeConfirmedSettingsVersionByDeviceId(getSuperShortId(connectivityPacket)))
                }
                .filter { (_, meshSettingsVersionToConfirm) ->
                    (meshSettingsVersionToConfirm != null)
                }
                .map { (deviceId, meshSettingsVersionToConfirm) -> Pair(deviceId, meshSettingsVersionToConfirm!!) }
                .distinct()
    }

    /**
     * flatMap runs confirmations concurrently. A failed cloud call is logged and the stream goes
     * on. An error from the scan becomes one final log message and completes the stream, so
     * scanning stays stopped until execute runs again.
     */
    private fun confirmSettingsVersionToCloud(settingsVersions: Observable<Pair<String, Int>>): Disposable {
        return settingsVersions
                .flatMap { (deviceId, settingsVersion) ->
                    managementCloud
                            .confirmMeshSettings(listOf(
                                    MeshSettingsConfirmationRequest(deviceId.toLowerCase(), settingsVersion)
                            ))
                            .map { "Confirmed settingsVersion: $settingsVersion for deviceId: $deviceId" }
                            .onErrorReturn { throwable ->
                                "Error occurred while confirming mesh packet: $throwable"
                            }
                }
                .onErrorReturn { throwable ->
                    "Error occurred while confirming mesh packet: $throwable"
                }
                .subscribe { message ->
                    L.d("MeshGateway::ConfirmSettingsVersionBasedOnScannedConnectivityPackets - $message")
                }
    }

    private fun buildUseCaseHandler(disposable: Disposable): SimpleUseCaseExecutionHandler {
        // Stopping only disposes the subscription, and later dispose calls have no further effect.
        return SimpleUseCaseExecutionHandler {
            disposable.dispose()
        }
    }

    /**
     * For example, "0123456789abcd" gives "01234567", and ids shorter than eight characters are
     * returned whole.
     */
    private fun getSuperShortId(connectivityPacket: EstimoteConnectivity) = connectivityPacket.deviceId.take(8)

}
