/*
 * Reports proximity activity for an identifier: entry, exit, start of monitoring, and heartbeat
 * reporting that is switched on and off by a separate start and stop pair. Only the monitoring
 * start call takes no expected distance.
 */
package com.estimote.internal_plugins_api.analytics.proximity

interface ProximityAnalyticsReporter {
    fun reportEnteredIdentifier(identifier: String, expectedDistance: Double)
    fun reportExitedIdentifier(identifier: String, expectedDistance: Double)
    fun reportStartMonitoringForIdentifier(identifier: String)
    fun startHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double)
    fun stopHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double)
}
