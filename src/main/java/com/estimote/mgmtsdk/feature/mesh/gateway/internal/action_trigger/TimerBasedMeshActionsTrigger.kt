/*
 * Maps each sync mesh buffer timer tick from TimerService to a new SyncMeshBufferRequest, so the
 * request stream emits once per tick.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService

import io.reactivex.Observable

internal class TimerBasedMeshActionsTrigger(
        private val timer: TimerService
        ) : MeshActionsTrigger {

    override fun onSyncMeshBufferRequest(): Observable<MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest> =
            timer.onSyncMeshBufferTimerTick()
                    .map { MeshActionsTrigger.MeshActionsTriggerRequest.SyncMeshBufferRequest() }
}
