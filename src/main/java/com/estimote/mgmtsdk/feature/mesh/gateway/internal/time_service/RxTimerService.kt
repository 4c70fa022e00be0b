/*
 * Builds the mesh buffer sync tick stream: an immediate seed tick whose value and time are both
 * zero, merged with a periodic interval whose ticks carry their counter and the time since the
 * previous tick.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration
import io.reactivex.Observable
import io.reactivex.schedulers.Timed

internal class RxTimerService(
    private val configuration: MeshGatewayConfiguration
) : TimerService {

    override fun onSyncMeshBufferTimerTick(): Observable<Timed<Long>> {
        return Observable.merge(
            Observable.interval(
                MeshGatewayConfiguration.syncMeshBufferTimeIntervalValue,
                MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit
            ).timeInterval(),
            Observable.just(
                Timed(
                    0L,
                    0L,
                    MeshGatewayConfiguration.syncMeshBufferTimeIntervalUnit
                )
            )
        )
    }
}
