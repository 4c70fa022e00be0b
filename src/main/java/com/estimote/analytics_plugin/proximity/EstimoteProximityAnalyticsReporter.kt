/*
 * Turns proximity callbacks into analytics events for the sink or the cloud. Enter and exit are
 * built by the event factory with the ESTIMOTE_LOCATION packet type and put straight into the
 * sink. Heartbeats are handed to the heartbeat generator along with a callback that builds
 * HEARTBEAT events the same way, so the generator decides when they fire. Start of monitoring
 * skips the sink and posts usage metrics directly to the cloud, only logging the outcome.
 */
package com.estimote.analytics_plugin.proximity

import com.estimote.internal_plugins_api.analytics.AnalyticsEventFactory
import com.estimote.internal_plugins_api.analytics.AnalyticsSink
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEventType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsPacketType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.wafel.skald.api.createLogger

/**
 * Implementation of [ProximityAnalyticsReporter] which puts events to [AnalyticsSink].
 */
internal class EstimoteProximityAnalyticsReporter(private val analyticsCloud: AnalyticsCloud,
                                                  private val analyticsEventFactory: AnalyticsEventFactory,
                                                  private val analyticsSink: AnalyticsSink,
                                                  private val proximityAnalyticsHeartbeatGenerator: ProximityAnalyticsHeartbeatGenerator
) : ProximityAnalyticsReporter {

    private val logger = createLogger(javaClass)

    override fun reportEnteredIdentifier(identifier: String, expectedDistance: Double) {
        logger.debug("Reporting ENTER for $identifier")
        analyticsSink.putEvent(analyticsEventFactory.newProximityEvent(
                ProximityAnalyticsEventType.ENTER,
                ProximityAnalyticsPacketType.ESTIMOTE_LOCATION,
                identifier,
                expectedDistance
        ))
    }

    override fun reportExitedIdentifier(identifier: String, expectedDistance: Double) {
        logger.debug("Reporting EXIT for $identifier")
        analyticsSink.putEvent(analyticsEventFactory.newProximityEvent(
                ProximityAnalyticsEventType.EXIT,
                ProximityAnalyticsPacketType.ESTIMOTE_LOCATION,
                identifier,
                expectedDistance
        ))
    }

    override fun startHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {
        // Every identifier gets the same callback; the generator calls it with the IdentifierData
        // given here, so each heartbeat carries the distance known at start.
        proximityAnalyticsHeartbeatGenerator.enteredIdentifier(
                ProximityAnalyticsHeartbeatGenerator.IdentifierData(identifier, expectedDistance),
                putHeartbeatEventToAnalyticsSinkAction)
    }

    override fun stopHeartbeatReportingForIdentifier(identifier: String, expectedDistance: Double) {
        // A fresh IdentifierData is built here; being a data class, it equals the one passed on
        // start only when both identifier and expectedDistance match.
        proximityAnalyticsHeartbeatGenerator.exitedIdentifier(
                ProximityAnalyticsHeartbeatGenerator.IdentifierData(identifier, expectedDistance))
    }

    override fun reportStartMonitoringForIdentifier(identifier: String) {
        logger.debug("Reporting start monitoring for $identifier")
        // Both outcomes are only logged: a failed post is not retried or stored for later.
        analyticsCloud
                .postProximityUsageMetrics(identifier)
                .subscribe(
                        {
                            logger.debug("Reported start monitoring for $identifier")
                        },
                        {
                            logger.debug("Unable to report start monitoring for $identifier")
                        })
    }

    /**
     * Although declared below the methods, this property is set during construction, so it exists
     * before any method can pass it to the generator.
     */
    private val putHeartbeatEventToAnalyticsSinkAction: (ProximityAnalyticsHeartbeatGenerator.IdentifierData) -> Unit = {
        logger.debug("Reporting HEARTBEAT for ${it.identifier} with distance ${it.expectedDistance}")
        analyticsSink.putEvent(analyticsEventFactory.newProximityEvent(
                ProximityAnalyticsEventType.HEARTBEAT,
                ProximityAnalyticsPacketType.ESTIMOTE_LOCATION,
                it.identifier,
                it.expectedDistance
        ))
    }

}
