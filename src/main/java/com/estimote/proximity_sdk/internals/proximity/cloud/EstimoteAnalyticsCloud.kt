/*
 * Adapts the analytics interface to the REST client: events are mapped to the cloud model, and
 * usage metrics and telemetry are wrapped in JSON bodies. Each request is subscribed on the I/O
 * scheduler.
 */
package com.estimote.proximity_sdk.internals.proximity.cloud

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.proximity_sdk.internals.proximity.cloud.model.CloudProximityAnalyticsEvent
import com.google.gson.JsonObject
import io.reactivex.schedulers.Schedulers

/**
 * Posts analytics and telemetry through [ProximityCloud]; the requests run on the I/O scheduler,
 * since the reporters subscribe on whatever thread reports.
 */
internal class EstimoteAnalyticsCloud(private val proximityCloud: ProximityCloud) : AnalyticsCloud {

  override fun postProximityAnalyticsEvents(events: List<ProximityAnalyticsEvent>) =
    proximityCloud.postProximityAnalyticsEvents(events.map {
      // The timestamp goes from milliseconds to fractional seconds, e.g. 1500 ms becomes 1.5.
      CloudProximityAnalyticsEvent(it.distinctId, it.eventType, it.expectedDistance, it.packetIdentifier, it.packetType,
        it.timestampMillis / 1000.0, it.isInForeground)
    }).subscribeOn(Schedulers.io())

  /**
   * The body is a single "identifier" property holding the device id.
   */
  override fun postProximityUsageMetrics(deviceId: String) =
    proximityCloud.postProximityUsageMetrics(JsonObject().apply { addProperty("identifier", deviceId) })
      .subscribeOn(Schedulers.io())

  /**
   * Unlike the events, the timestamp stays in milliseconds here; each telemetry value is copied
   * under a snake_case key.
   */
  override fun postTelemetry(telemetryFull: EstimoteTelemetryFull, timestampMillis: Long) =
    proximityCloud.postTelemetry(JsonObject().apply {
      addProperty("identifier", telemetryFull.identifier)
      addProperty("timestamp", timestampMillis)
      addProperty("temperature", telemetryFull.temperatureInCelsiusDegrees)
      addProperty("ambient_light", telemetryFull.ambientLightInLux)
      addProperty("pressure", telemetryFull.pressure)
      addProperty("battery_level", telemetryFull.batteryLevelPercentage)
      addProperty("battery_voltage", telemetryFull.batteryVoltageInMilliVolts)
      addProperty("motion_state", telemetryFull.motionState)
    }).subscribeOn(Schedulers.io())
}
