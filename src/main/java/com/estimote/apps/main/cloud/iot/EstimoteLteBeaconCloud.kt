/*
 * Implements the LTE beacon cloud operations by calling the REST API, plus one call to the legacy
 * cloud SDK. Most methods unwrap the data field of the returned page, but the rescan command
 * returns the raw response bytes. Demo events combine a one-time fetch with a 2-second polling
 * loop whose only state is a timestamp captured inside the stream. The legacy callback API is
 * adapted into a Single.
 */
package com.estimote.apps.main.cloud.iot

import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.cloud.model.DeviceV3
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.common.exception.EstimoteException
import com.estimote.coresdk.recognition.utils.DeviceId
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

class EstimoteLteBeaconCloud(private val api: LteBeaconRestApi, private val legacyCloud: InternalEstimoteCloud): LteBeaconCloud {

    /**
     * The beacon identifier is lowercased before sending and the demo type is fixed to gps_demo;
     * only the page's data payload reaches the subscriber.
     */
    override fun postStartGpsDemo(lteBeaconId: String): Single<StartDemoResponse> = api.postStartDemo(StartDemoRequest(lteBeaconId.toLowerCase(), "gps_demo")).map { result -> result.data }

    /**
     * Wraps the raw bytes as an octet-stream request body; the Completable finishes with no
     * payload.
     */
    override fun postRexioMessage(message: ByteArray): Completable =
        RequestBody.create(MediaType.parse("application/octet-stream"), message).let { api.postRexioMessage(it) }

    /**
     * The device id is sent as its hex string with a fixed command name, and the whole response
     * body is read into bytes without parsing.
     */
    override fun postRescanLteNetworksCommand(deviceId: DeviceId): Single<ByteArray> =
        deviceId.toHexString().let { api.postRescanLteNetworksCommand(TriggerRescanLteNetworksCommand(it, "RESCAN_LTE_NETWORKS")).map { it.bytes() } }

    override fun getDemoStatus(demoId: String): Single<DemoStatus> =
        api.getDemoStatus(demoId).map { it.data }

    // Emits the initial events once, then polls every 2 seconds for events enqueued after the newest one received.
    override fun getDemoEvents(demoId: String): Observable<DemoEvent> = api
        .getDemoEvents(demoId)
        .map { it.data }
        .flatMapObservable { firstEvents ->
            var timestamp = firstEvents.maxOfOrNull { it.enqueuedAt.time } ?: 0L
            // The timestamp is the cloud's enqueue time of the newest event received (0 before the
            // first). It moves only when a poll returns events, so empty polls ask again from the
            // same point.
            Observable.interval(2, 2, TimeUnit.SECONDS)
                    .flatMap {
                        // Reads timestamp at each tick rather than once, so every poll uses the
                        // newest value set by earlier successful polls.
                        api.getDemoEvents(demoId, timestamp)
                                .doOnSuccess { if (it.data.isNotEmpty()) timestamp = it.data.maxOf { event -> event.enqueuedAt.time } }
                                .map { it.data }
                                .flattenAsObservable { it }
                    }
                    .startWith(firstEvents)
            }

    override fun getLteBeaconDetails(deviceId: DeviceId): Single<Device> {
        return Single.create<Device> { emitter ->
            legacyCloud.getLteBeaconSettings(deviceId, object : CloudCallback<DeviceV3> {
                override fun success(t: DeviceV3?) {
                    t?.let {  emitter.onSuccess(it.device) }
                }

                override fun failure(serverException: EstimoteCloudException?) {
                    // A null server exception is replaced so that the emitter still receives a
                    // non-null error.
                    emitter.onError(serverException ?: EstimoteException("Null server exception."))
                }
            })
        }
    }
}
