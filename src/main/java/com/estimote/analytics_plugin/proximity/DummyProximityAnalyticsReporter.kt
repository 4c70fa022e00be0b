package com.estimote.analytics_plugin.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter

/**
 * This class is a dummy implementation of proximity analytics used for
 * environments, where analytics should be disabled.
 */
internal class DummyProximityAnalyticsReporter : ProximityAnalyticsReporter {

    /**
     * Every method does nothing, so callers can report events without first checking whether
     * analytics are enabled.
     */
    override fun reportEnteredIdentifier(identifier: String, expectedDistance: Double) {}

    override fun reportExitedIdentifier(identifier: String, expectedDistance: Double) {}

    override fun startHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {}

    override fun stopHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {}

    override fun reportStartMonitoringForIdentifier(identifier: String) {}

}
