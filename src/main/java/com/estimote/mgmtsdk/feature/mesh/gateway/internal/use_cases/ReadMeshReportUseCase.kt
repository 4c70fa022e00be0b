/*
 * Turns meshes registered in the management cloud into queued report-sync commands by watching
 * Bluetooth mesh packets. execute builds one Rx chain. First, the cloud mesh list becomes
 * mesh-id/device-id pairs. Each emitted list starts a mesh scan that passes on only packets whose
 * mesh id is in that list. The stream then drops one fixed hash value and repeated items, waits
 * per mesh for a quiet period, and resubscribes on any error. Each surviving item queues a
 * SyncScanReportCommand in the LocalDataStore. Disposing the returned handler ends the whole
 * subscription, which also stops the scan.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.GatewayUseCase.UseCaseExecutionHandler
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class ReadMeshReportUseCase(private val bluetoothScanner: BluetoothScanner,
                            private val managementCloud: ManagementCloud,
                            private val dataStore: LocalDataStore) : GatewayUseCase {

    /**
     * Order matters: retry sits after distinct and debounce, so each resubscription starts them
     * with empty state and may queue a command for data already handled before the error.
     */
    override fun execute(): UseCaseExecutionHandler {
        return getAllMeshesConfiguredOnCloud()
                .scanForHashReportAndSettingsVersionDataForThoseMeshes()
                .filterOutTheOnesWithoutReportAvailable()
                .filterOutTheOnesAlreadyProcessed()
                .processFurtherOnlyWhenDataGetsStabilized()
                .retryIfSomethingBadHappened()
                .andEnqueueSynchronizationRequest()
    }

    private fun getAllMeshesConfiguredOnCloud(): Observable<Set<Pair<Int, List<String>>>> {
        return managementCloud.meshesList
                .map {
                    it.map {
                        // meshId is narrowed with toInt so it can be compared with the Int mesh id
                        // of scanned packets; identical pairs collapse into one in the set.
                        it.meshId.toInt() to it.deviceIds
                    }.toSet()
                }
    }

    private fun Observable<Set<Pair<Int, List<String>>>>.scanForHashReportAndSettingsVersionDataForThoseMeshes()
            : Observable<MeshHashAndSettingsVersion> {
        // flatMap keeps earlier scans subscribed, so a new cloud list starts another scan
        // alongside the previous one.
        return flatMap { myMeshes ->
            Observable.create<MeshHashAndSettingsVersion> { emitter ->
                val handler = bluetoothScanner.estimoteMeshScan()
                        .withOnPacketFoundAction { meshPacket ->
                            val myMeshDeviceIds = myMeshes.firstOrNull { cloudMeshId -> cloudMeshId.first == meshPacket.meshId }
                                    ?.second

                            myMeshDeviceIds?.let { myMeshDeviceIdsList ->
                                emitter.onNext(MeshHashAndSettingsVersion(
                                        meshId = meshPacket.meshId,
                                        reportHash = meshPacket.meshReportHash,
                                        settingsVersion = meshPacket.settingsVersion,
                                        deviceIds = myMeshDeviceIdsList))
                            }

                        }
                        .withOnScanErrorAction {
                            emitter.onError(it)
                        }
                        .start()

                // Disposal of this emitter, whether from the returned handler, an error or a
                // retry, stops the Bluetooth scan.
                emitter.setCancellable {
                    handler.stop()
                }

            }
        }
    }

    private fun Observable<MeshHashAndSettingsVersion>.filterOutTheOnesWithoutReportAvailable(): Observable<MeshHashAndSettingsVersion> {
        return filter { it.reportHash != "00000000" }
    }

    private fun Observable<MeshHashAndSettingsVersion>.filterOutTheOnesAlreadyProcessed()
            : Observable<MeshHashAndSettingsVersion> {
        // distinct compares whole data-class values, so an item passes only if it differs in some
        // field from every earlier item of this subscription; the set of seen items grows for the
        // subscription's lifetime.
        return distinct()
                .map {
                    L.d("MeshGateway::ReadMeshReportUseCase - Got some new data in mesh packet: $it")
                    it
                }
    }

    private fun Observable<MeshHashAndSettingsVersion>.processFurtherOnlyWhenDataGetsStabilized()
            : Observable<MeshHashAndSettingsVersion> {
        // The debounce is applied per mesh: of items for one mesh arriving less than 10 s apart,
        // only the last is passed on.
        return groupBy { it.meshId }
                .flatMap { it.debounce(10, TimeUnit.SECONDS) }
    }

    private fun Observable<MeshHashAndSettingsVersion>.andEnqueueSynchronizationRequest()
            : UseCaseExecutionHandler {
        // The handler wraps this one disposable, so disposing it cancels the whole chain,
        // including the scans.
        return subscribe(this@ReadMeshReportUseCase::onMeshReportSynchronizationRequestProcessSuccess,
                this@ReadMeshReportUseCase::onMeshReportSynchronizationRequestProcessFailed,
                this@ReadMeshReportUseCase::onMeshReportSynchronizationRequestProcessCompleted)
                .let { SimpleUseCaseExecutionHandler({ it.dispose() }) }
    }

    private fun onMeshReportSynchronizationRequestProcessSuccess(meshHashAndSettingsVersion: MeshHashAndSettingsVersion) {
        L.d("MeshGateway::ReadMeshReportUseCase - Pushing read report command to mesh command queue")
        // meshId is widened back to Long for the command; the settings version comes from the
        // packet and the device ids from the cloud list.
        dataStore.queueMeshCommand(SyncScanReportCommand(meshHashAndSettingsVersion.meshId.toLong(),
                meshHashAndSettingsVersion.settingsVersion,
                meshHashAndSettingsVersion.deviceIds))
    }

    private fun onMeshReportSynchronizationRequestProcessFailed(throwable: Throwable) {
        L.d("MeshGateway::ReadMeshReportUseCase - ERROR occurred while processing use case: $throwable; ${throwable.message}")
    }

    private fun onMeshReportSynchronizationRequestProcessCompleted() {
        L.d("MeshGateway::ReadMeshReportUseCase - COMPLETED")
    }

    private fun <T> Observable<T>.retryIfSomethingBadHappened(): Observable<T> {
        // The predicate returns true for every error and count, so the chain refetches the cloud
        // list and restarts scanning with no limit or delay.
        return retry { retryCount, throwable ->
            L.d("MeshGateway::ReadMeshReportUseCase - Applying retry policy due to $throwable, ${throwable.message}. Retry count: $retryCount")
            true
        }
    }

    /**
     * The equality generated over all four fields is what distinct relies on.
     */
    private data class MeshHashAndSettingsVersion(val meshId: Int, val reportHash: String,
                                          val settingsVersion: Int, val deviceIds: List<String>)

}
