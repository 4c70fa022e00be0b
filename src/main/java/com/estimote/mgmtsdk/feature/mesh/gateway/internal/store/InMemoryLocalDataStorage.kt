/*
 * Holds mesh gateway state in memory: the settings version each device is waiting to have
 * confirmed, a stream of queued mesh commands, and the mesh and version pairs already applied.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.store

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.MeshCommand
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

internal class InMemoryLocalDataStorage : LocalDataStore {
    private val toBeConfirmedDeviceIdToSettingsVersionMapping = mutableMapOf<String, Int>()
    /**
     * A BehaviorSubject hands its latest command to each new subscriber, so a command queued
     * before anyone listens is still delivered.
     */
    private val commandSubject: BehaviorSubject<MeshCommand> = BehaviorSubject.create()
    private val syncedMeshSettingsVersions = mutableSetOf<Pair<Long, Int>>()

    override fun setToBeConfirmedDeviceIdToSettingsVersionMapping(
        deviceId: String,
        settingsVersion: Int
    ) {
        // A later call for the same device replaces its pending version.
        toBeConfirmedDeviceIdToSettingsVersionMapping[deviceId] = settingsVersion
    }

    override fun popToBeConfirmedSettingsVersionByDeviceId(deviceId: String): Int? {
        // remove yields null when no entry exists, so each stored version is returned by at most
        // one pop.
        return toBeConfirmedDeviceIdToSettingsVersionMapping.remove(deviceId)
    }

    override fun queueMeshCommand(command: MeshCommand) {
        commandSubject.onNext(command)
    }

    override fun onMeshCommandQueued(): Observable<MeshCommand> {
        return commandSubject.share()
    }

    override fun setMeshSettingsVersionApplied(meshId: Long, settingsVersion: Int) {
        syncedMeshSettingsVersions.add(Pair(meshId, settingsVersion))
    }

    override fun isSettingsVersionAppliedForMesh(meshId: Long, settingsVersion: Int): Boolean {
        return syncedMeshSettingsVersions.contains(Pair(meshId, settingsVersion))
    }
}
