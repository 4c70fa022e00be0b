package com.estimote.proximity_sdk.api

import android.app.Notification
import android.content.Context
import android.support.annotation.Keep
import com.estimote.proximity_sdk.internals.dagger.AnalyticsModule
import com.estimote.proximity_sdk.internals.dagger.CloudModule
import com.estimote.proximity_sdk.internals.dagger.DaggerProximityObserverComponent
import com.estimote.proximity_sdk.internals.dagger.ProximityObserverModule
import com.estimote.proximity_sdk.internals.dagger.RepositoryModule
import com.estimote.proximity_sdk.internals.dagger.SecureMonitorModule
import com.estimote.proximity_sdk.internals.dagger.TelemetryModule
import com.estimote.proximity_sdk.internals.proximity.ProximityObserverInjector

/**
 * Builds a [ProximityObserver]. By default it scans in balanced power mode, in the app's
 * process, also for secure packets (resolved through the cloud), and reports analytics and
 * telemetry to the cloud.
 */
@Keep
class ProximityObserverBuilder(private val context: Context,
                               private val cloudCredentials: EstimoteCloudCredentials) {

    private var lowLatencyPowerMode = false
    private var analyticsReportingEnabled = true
    private var secureMonitoringEnabled = true
    private var telemetryReportingEnabled = true
    private var notification: Notification? = null
    private var onErrorAction: (Throwable) -> Unit = {}

    fun withLowLatencyPowerMode(): ProximityObserverBuilder = apply { lowLatencyPowerMode = true }

    fun withAnalyticsReportingDisabled(): ProximityObserverBuilder = apply { analyticsReportingEnabled = false }

    fun withEstimoteSecureMonitoringDisabled(): ProximityObserverBuilder = apply { secureMonitoringEnabled = false }

    fun withTelemetryReportingDisabled(): ProximityObserverBuilder = apply { telemetryReportingEnabled = false }

    /**
     * Scans in a foreground service that shows this notification, so scanning goes on while the
     * app is in the background.
     */
    fun withScannerInForegroundService(notification: Notification): ProximityObserverBuilder =
            apply { this.notification = notification }

    /**
     * Called when an observation fails (e.g. Bluetooth is off, or the zones' beacons can't be read).
     */
    fun onError(onErrorAction: (Throwable) -> Unit): ProximityObserverBuilder = apply { this.onErrorAction = onErrorAction }

    fun build(): ProximityObserver {
        val applicationContext = context.applicationContext
        val injector = ProximityObserverInjector()
        DaggerProximityObserverComponent.builder()
                .secureMonitorModule(SecureMonitorModule(applicationContext, notification, lowLatencyPowerMode, secureMonitoringEnabled))
                .cloudModule(CloudModule(applicationContext, cloudCredentials))
                .repositoryModule(RepositoryModule(applicationContext))
                .analyticsModule(AnalyticsModule(applicationContext, analyticsReportingEnabled))
                .proximityObserverModule(ProximityObserverModule(onErrorAction, telemetryReportingEnabled))
                .telemetryModule(TelemetryModule())
                .build()
                .inject(injector)
        return injector.proximityObserver
    }
}
