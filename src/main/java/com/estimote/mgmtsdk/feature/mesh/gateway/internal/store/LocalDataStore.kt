package com.estimote.mgmtsdk.feature.mesh.gateway.internal.store

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.MeshCommand
import io.reactivex.Observable

internal interface LocalDataStore {

    fun setToBeConfirmedDeviceIdToSettingsVersionMapping(deviceId: String, settingsVersion: Int)

    /**
     * Removes and returns the settings version awaiting confirmation for the given device,
     * or null if there is none.
     */
    fun popToBeConfirmedSettingsVersionByDeviceId(deviceId: String): Int?

    fun queueMeshCommand(command: MeshCommand)

    fun onMeshCommandQueued(): Observable<MeshCommand>

    fun setMeshSettingsVersionApplied(
        meshId: Long,
        settingsVersion: Int
    )

    /**
     * Checks the exact mesh and version pair, so marking one version does not mark older or newer
     * ones.
     */
    fun isSettingsVersionAppliedForMesh(meshId: Long, settingsVersion: Int): Boolean
}
