/*
 * Visitor side of double dispatch: an event's accept calls the visit overload for its own type,
 * here only proximity events.
 */
package com.estimote.internal_plugins_api.analytics

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent

interface AnalyticsEventVisitor {
    fun visit(event: ProximityAnalyticsEvent)
}
