/*
 * Builds proximity analytics events from the caller's event type, packet type, identifier and
 * distance, and adds the device's unique id and a millisecond epoch timestamp read from the
 * injected timer.
 */
package com.estimote.analytics_plugin.api

import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.internal_plugins_api.analytics.AnalyticsEvent
import com.estimote.internal_plugins_api.analytics.AnalyticsEventFactory
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEventType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsPacketType
import com.estimote.internal_plugins_api.common.Timer

/**
 *
 * Estimote implementation of AnalyticsEventFactory which includes information about device and current timestamp.
 *
 */
internal class EstimoteAnalyticsEventFactory(
    private val deviceInfo: DeviceInfo,
    private val timer: Timer
) : AnalyticsEventFactory {

    override fun newProximityEvent(
        eventType: ProximityAnalyticsEventType,
        packetType: ProximityAnalyticsPacketType,
        identifier: String,
        expectedDistance: Double
    ): AnalyticsEvent {
        // The timer is read on every call, so each event is stamped with its own creation time,
        // while every event from one factory instance carries the same device id.
        return ProximityAnalyticsEvent(
            eventType,
            packetType,
            identifier,
            expectedDistance,
            true,
            deviceInfo.deviceUniqueId,
            timer.getCurrentEpochTimeInMillis()
        )
    }
}
