/*
 * Abstracts the timed tick stream used to schedule mesh buffer syncs.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service

import io.reactivex.Observable
import io.reactivex.schedulers.Timed

internal interface TimerService {
    fun onSyncMeshBufferTimerTick(): Observable<Timed<Long>>
}
