/*
 * Declares the cloud operations for LTE beacons: fetching device details, starting a GPS demo,
 * posting raw message bytes, triggering a network rescan, and reading demo status and events as
 * reactive streams.
 */
package com.estimote.apps.main.cloud.iot

import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.recognition.utils.DeviceId
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface LteBeaconCloud {
    fun getLteBeaconDetails(deviceId: DeviceId):Single<Device>
    fun postStartGpsDemo(lteBeaconId: String): Single<StartDemoResponse>
    fun postRexioMessage(message: ByteArray): Completable
    fun postRescanLteNetworksCommand(deviceId: DeviceId): Single<ByteArray>
    fun getDemoStatus(demoId: String): Single<DemoStatus>
    fun getDemoEvents(demoId: String): Observable<DemoEvent>
}
