/*
 * Routes generic analytics events to type-specific sinks: putEvent passes this dispatcher as the
 * visitor to the event's accept method, and the proximity visit overload forwards the event into
 * the single proximity sink.
 */
package com.estimote.analytics_plugin.api

import com.estimote.analytics_plugin.proximity.ProximityAnalyticsSink
import com.estimote.internal_plugins_api.analytics.AnalyticsEvent
import com.estimote.internal_plugins_api.analytics.AnalyticsEventVisitor
import com.estimote.internal_plugins_api.analytics.AnalyticsSink
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent

internal class AnalyticsSinkDispatcher(
    private val proximityAnalyticsSink: ProximityAnalyticsSink
) : AnalyticsSink, AnalyticsEventVisitor {

    override fun <T : AnalyticsEvent> putEvent(event: T) {
        // There is no type check here; the event's own accept decides which visit overload runs.
        event.accept(this)
    }

    override fun visit(event: ProximityAnalyticsEvent) {
        proximityAnalyticsSink.putEvent(event)
    }
}
