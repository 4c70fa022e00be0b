/*
 * Kinds of proximity analytics event: entering, exiting, unknown, or a heartbeat.
 */
package com.estimote.internal_plugins_api.analytics.proximity

enum class ProximityAnalyticsEventType {
    ENTER,
    EXIT,
    UNKNOWN,
    HEARTBEAT
}
