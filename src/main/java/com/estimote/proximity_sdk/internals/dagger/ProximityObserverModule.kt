/*
 * Builds the observation use case from the monitor, the repository and the analytics reporter,
 * then wraps it in the observer handed to the app together with the builder's error action. When
 * telemetry reporting is enabled, the telemetry task is attached through alongWith, so it runs
 * exactly as long as each observation and stops when that observation is disposed.
 */
package com.estimote.proximity_sdk.internals.dagger

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.proximity_sdk.api.ProximityObserver
import com.estimote.proximity_sdk.internals.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.internals.proximity.EstimoteProximityObserver
import com.estimote.proximity_sdk.internals.proximity.ProximityObservationUseCase
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository
import com.estimote.proximity_sdk.internals.telemetry_reporter.TelemetryReporter
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * With telemetry reporting enabled every observation also reports the telemetry around.
 */
@Module
internal class ProximityObserverModule(private val onErrorAction: (Throwable) -> Unit,
                                       private val telemetryReportingEnabled: Boolean) {

    /**
     * Singleton scope gives one use case per component; alongWith returns a new instance and
     * leaves this one unchanged.
     */
    @Provides
    @Singleton
    fun provideEstimoteProximityUseCase(monitor: EstimoteMonitor,
                                        proximityRepository: ProximityRepository,
                                        proximityAnalyticsReporter: ProximityAnalyticsReporter) =
            ProximityObservationUseCase(monitor, proximityRepository, proximityAnalyticsReporter)

    /**
     * The scanner and the telemetry reporter are injected even when reporting is disabled; only
     * the flag decides whether the task is attached.
     */
    @Provides
    @Singleton
    fun provideEstimoteProximityObserver(proximityObservationUseCase: ProximityObservationUseCase,
                                         bluetoothScanner: BluetoothScanner,
                                         telemetryReporter: TelemetryReporter): ProximityObserver =
            EstimoteProximityObserver(
                    if (telemetryReportingEnabled) proximityObservationUseCase.alongWith(telemetryReporter.reportTelemetry(bluetoothScanner))
                    else proximityObservationUseCase,
                    onErrorAction)
}
