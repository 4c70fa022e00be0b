/*
 * Watches a list of tags through the Proximity SDK and turns zone enter and exit callbacks into
 * one Observable of device id and state pairs. Each subscription builds its own observer with a
 * foreground-service notification and low-latency scanning. Analytics, secure monitoring and
 * telemetry are turned off. Observing starts on an IO thread and lasts until the subscriber
 * disposes.
 */
package com.estimote.apps.main.domain

import android.app.Notification
import android.content.Context

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials
import com.estimote.proximity_sdk.api.ProximityObserverBuilder
import com.estimote.proximity_sdk.api.ProximityZoneBuilder

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ScanMonitoringUseCase(
        private val notification: Notification,
        private val context: Context
) {

    val PROXIMITY_DEMO_APP_ID = "YOUR_APP_ID"
    val PROXIMITY_DEMO_APP_TOKEN = "YOUR_APP_TOKEN"

    companion object {
        const val ATTACHMENT_KEY = "place"
    }


    /**
     * An empty tag list starts observing with no zones, so nothing is emitted. There is no
     * main-thread switch here, so events reach the subscriber on whatever thread the SDK callbacks
     * use.
     */
    fun run(tags: List<String>): Observable<Pair<String, EstimoteMonitoringScanningState>> =
            Observable.create<Pair<String, EstimoteMonitoringScanningState>> { sb ->
                val cloudCredentials = EstimoteCloudCredentials(PROXIMITY_DEMO_APP_ID, PROXIMITY_DEMO_APP_TOKEN)


                val proximityObserver =
                        ProximityObserverBuilder(context, cloudCredentials)
                                .withLowLatencyPowerMode()
                                .withAnalyticsReportingDisabled()
                                .withEstimoteSecureMonitoringDisabled()
                                .withTelemetryReportingDisabled()
                                .withScannerInForegroundService(notification)
                                .onError {
                                    // Observer errors are only logged and never reach the stream,
                                    // so subscribers cannot see a failure and the Observable does
                                    // not terminate on one.
                                    EstimoteAppLogger.e("ScanMonitoringUseCase Error: ${it.message}")
                                }
                                .build()


                // Each tag yields one near-range zone. For tags ["a", "b"], two zones are built,
                // and a device entering either one emits (deviceId, ON_ENTER_BEACON_AREA).
                val zones = tags.map { tag ->
                    ProximityZoneBuilder()
                            .forTag(tag)
                            .inNearRange()
                            .onEnter { ctx ->
                                sb.onNext(Pair(ctx.deviceId, EstimoteMonitoringScanningState.ON_ENTER_BEACON_AREA))
                            }
                            .onExit { ctx ->
                                sb.onNext(Pair(ctx.deviceId, EstimoteMonitoringScanningState.ON_EXIT_BEACON_AREA))
                            }
                            .build()
                }

                val monitoringHandler = proximityObserver.startObserving(zones)

                // Disposing the subscription is the only path that stops observing and takes the
                // foreground scanner down.
                sb.setCancellable {
                    monitoringHandler.stop()
                    EstimoteAppLogger.i("ScanMonitoringUseCase: Stopping monitoring")
                }
            }.subscribeOn(Schedulers.io())


    enum class EstimoteMonitoringScanningState {
        ON_ENTER_BEACON_AREA, ON_EXIT_BEACON_AREA
    }
}
