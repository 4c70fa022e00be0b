/*
 * Destination that takes analytics events of any AnalyticsEvent subtype, one event per call.
 */
package com.estimote.internal_plugins_api.analytics

interface AnalyticsSink {

    fun <T : AnalyticsEvent> putEvent(event: T)
}
