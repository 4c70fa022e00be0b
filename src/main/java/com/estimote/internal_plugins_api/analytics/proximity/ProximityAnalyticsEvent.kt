/*
 * Immutable proximity analytics record built from event type, packet type, packet identifier,
 * expected distance, foreground flag, distinct id and timestamp. As a data class, its equals,
 * hashCode and copy cover all seven properties.
 */
package com.estimote.internal_plugins_api.analytics.proximity

import com.estimote.internal_plugins_api.analytics.AnalyticsEvent
import com.estimote.internal_plugins_api.analytics.AnalyticsEventVisitor

data class ProximityAnalyticsEvent(
        val eventType: ProximityAnalyticsEventType,
        val packetType: ProximityAnalyticsPacketType,
        val packetIdentifier: String,
        val expectedDistance: Double,
        val isInForeground: Boolean,
        val distinctId: String,
        override val timestampMillis: Long
) : AnalyticsEvent {

    /**
     * Inside this class, visit(this) resolves at compile time to visit(ProximityAnalyticsEvent),
     * so visitors need no type checks.
     */
    override fun accept(visitor: AnalyticsEventVisitor) {
        visitor.visit(this)
    }
}
