/*
 * Cloud-side shape of a proximity analytics event. It has the same fields as
 * ProximityAnalyticsEvent, except that time is in seconds as a Double instead of milliseconds as a
 * Long.
 */
package com.estimote.internal_plugins_api.cloud.analytics

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEventType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsPacketType

interface CloudAnalyticsEventModel {
    val distinctId: String
    val eventType: ProximityAnalyticsEventType
    val expectedDistance: Double
    val packetIdentifier: String
    val packetType: ProximityAnalyticsPacketType
    /**
     * Seconds, unlike the Long milliseconds on ProximityAnalyticsEvent; as a Double it can hold a
     * fractional part such as 1.5.
     */
    val timestampSeconds: Double
    val isInForeground: Boolean
}
