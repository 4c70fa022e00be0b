/*
 * Uploads analytics to the cloud: batches of proximity events, usage metrics for a device id, and
 * full telemetry with a timestamp. Each call returns an RxJava Completable, which signals
 * completion or an error and carries no value.
 */
package com.estimote.internal_plugins_api.cloud.analytics

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull

import io.reactivex.Completable

interface AnalyticsCloud {
    fun postProximityAnalyticsEvents(events: List<ProximityAnalyticsEvent>): Completable
    fun postProximityUsageMetrics(deviceId: String): Completable
    fun postTelemetry(telemetryFull: EstimoteTelemetryFull, timestampMillis: Long): Completable
}
