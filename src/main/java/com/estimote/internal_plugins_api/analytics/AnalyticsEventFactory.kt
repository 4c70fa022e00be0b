/*
 * Builds analytics events from proximity data. Callers pass only the event type, packet type,
 * identifier and expected distance, so any other fields the returned event carries come from the
 * implementation.
 */
package com.estimote.internal_plugins_api.analytics

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEventType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsPacketType

interface AnalyticsEventFactory {

    fun newProximityEvent(
            eventType: ProximityAnalyticsEventType,
            packetType: ProximityAnalyticsPacketType,
            identifier: String,
            expectedDistance: Double
    ): AnalyticsEvent
}
