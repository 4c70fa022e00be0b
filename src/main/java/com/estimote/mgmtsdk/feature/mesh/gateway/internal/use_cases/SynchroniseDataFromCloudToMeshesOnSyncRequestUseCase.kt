/*
 * Turns each mesh-buffer sync request from the actions trigger into one queued sync command for
 * each mesh the cloud reports. execute builds a single reactive chain: request, cloud mesh list,
 * settings version for each mesh, retry, then a subscription that queues commands into the local
 * store. Cloud failures for the list or a version are absorbed for that request or that mesh, so
 * one bad mesh does not stop the others. The returned handler disposes that subscription.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.management_sdk.configuration_manager.cloud.CloudMeshConfig
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable

internal class SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(private val actionsTrigger: MeshActionsTrigger,
                                                           private val managementCloud: ManagementCloud,
                                                           private val dataStorage: LocalDataStore) : GatewayUseCase {

    /**
     * Each MeshData reaching the subscriber becomes a SyncMeshMessageBufferCommand with mesh id,
     * settings version and device ids, queued in the local store.
     */
    private val onMeshSynchronizationRequestProcessSuccess: (MeshData) -> Unit = { (settingsVersion, meshId, meshEstimoteAddresses) ->
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - Adding SyncMeshMessageBufferCommand to queue")
        dataStorage.queueMeshCommand(SyncMeshMessageBufferCommand(meshId, settingsVersion, meshEstimoteAddresses) as MeshCommand)
    }

    val onMeshSynchronizationRequestProcessFailed: (Throwable) -> Unit = { error ->
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - ERROR occurred while synchronizing mesh buffer: $error; ${error.message}")
    }

    val onMeshSynchronizationRequestProcessCompleted: () -> Unit = {
        L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - COMPLETED")
    }

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        val requests = whenRequestToResynchronizeMeshesArrive()
        val configs = getAllMeshesConfiguredOnCloud(requests)
        val data = loadSettingsVersion(configs)
        val safeData = retryIfSomethingBadHappened(data)
        return andEnqueueSynchronizationRequest(safeData)
    }

    private fun whenRequestToResynchronizeMeshesArrive(): Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest> {
        return actionsTrigger.onSyncMeshBufferRequest()
    }

    private fun getAllMeshesConfiguredOnCloud(requests: Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest>): Observable<CloudMeshConfig> {
        // Every request triggers a fresh list fetch; a failed fetch becomes an empty list, so that
        // request yields no configs and the stream does not end.
        return requests.flatMap {
            managementCloud
                    .getMeshesList()
                    .onErrorResumeNext { _: Throwable -> Observable.just(emptyList())}
                    .flatMapIterable { it }
        }
    }

    private fun loadSettingsVersion(configs: Observable<CloudMeshConfig>): Observable<MeshData> {
        // A mesh whose version lookup fails is dropped instead of erroring; flatMap merges
        // results, so meshes may arrive in any order.
        return configs.flatMap { (meshId, deviceIds) ->
            managementCloud
                    .getMeshSettingsVersion(meshId)
                    .onErrorResumeNext { _: Throwable -> Observable.empty() }
                    .map { MeshData(settingsVersion = it.settingsVersion, meshId = meshId, deviceIds = deviceIds) }
        }
    }

    private fun <T> retryIfSomethingBadHappened(source: Observable<T>): Observable<T> {
        // The predicate always returns true, so any upstream error resubscribes at once with no
        // limit, including resubscribing to the request stream.
        return source.retry { retryCount, cause ->
            L.d("MeshGateway::SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase - Applying retry policy due to $cause, ${cause.message}. Retry count: $retryCount")
            true
        }
    }

    private fun andEnqueueSynchronizationRequest(meshData: Observable<MeshData>): GatewayUseCase.UseCaseExecutionHandler {
        val disposable = meshData.subscribe(
                onMeshSynchronizationRequestProcessSuccess,
                onMeshSynchronizationRequestProcessFailed,
                onMeshSynchronizationRequestProcessCompleted)
        // Disposing tears down the whole chain, so later sync requests are no longer handled.
        return SimpleUseCaseExecutionHandler { disposable.dispose() }
    }

    /**
     * Equality and hash use only settingsVersion and meshId, ignoring deviceIds; for example,
     * version 3 of mesh 10 hashes to 13 whatever its devices.
     */
    private data class MeshData(val settingsVersion: Int, val meshId: Long, val deviceIds: List<String>) {
        override fun equals(other: Any?): Boolean {
            if (other != null && other is MeshData) {
                val meshData = other as MeshData?
                return meshData!!.settingsVersion == settingsVersion && meshData!!.meshId == meshId
            }
            return false
        }

        override fun hashCode(): Int {
            return (settingsVersion + meshId).toInt()
        }
    }

}
