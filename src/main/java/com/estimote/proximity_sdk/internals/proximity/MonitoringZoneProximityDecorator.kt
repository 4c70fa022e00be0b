/*
 * Adapts a ProximityZone to the monitoring layer's MonitoringZone, which is keyed by device ID
 * strings. Monitoring calls the enter and exit lambdas once per device. Each lambda looks up that
 * device's context, reports analytics, starts or stops heartbeat reporting, and feeds the context
 * to the shared state change detector. The resulting state change is then mapped to the zone's
 * enter, exit and context-change callbacks. On an error, heartbeats stop for every identifier
 * before the error is forwarded.
 */
package com.estimote.proximity_sdk.internals.proximity

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.proximity_sdk.api.ProximityZone
import com.estimote.proximity_sdk.api.ProximityZoneContext
import com.estimote.proximity_sdk.internals.monitoring.MonitoringThresholdFormula
import com.estimote.proximity_sdk.internals.monitoring.MonitoringZone
import com.estimote.proximity_sdk.internals.monitoring.estimote_monitoring.EstimoteMonitoringThresholdFormula
import com.estimote.proximity_sdk.internals.proximity.state.ProximityState
import com.estimote.proximity_sdk.internals.proximity.state.ProximityStateChange
import com.estimote.proximity_sdk.internals.proximity.state.ZoneStateChangeDetector

internal class MonitoringZoneProximityDecorator(private val proximityZone: ProximityZone,
                                                zoneContextList: List<ProximityZoneContext>,
                                                private val stateChangeDetector: ZoneStateChangeDetector<ProximityZoneContext>,
                                                private val onError: (Throwable) -> Unit,
                                                private val proximityAnalyticsReporter: ProximityAnalyticsReporter) : MonitoringZone<String> {
  /**
   * If two contexts share a deviceId, toMap keeps the last one, while identifiers still lists that
   * ID twice.
   */
  private val deviceIdToZoneContext: Map<String, ProximityZoneContext> =
    zoneContextList.map { it.deviceId to it }.toMap()
  override val identifiers: List<String> = zoneContextList.map { it.deviceId }
  /**
   * The monitoring threshold comes from the zone's desired mean trigger distance, which is the
   * same value passed to every analytics call.
   */
  override val thresholdFormula: MonitoringThresholdFormula =
    EstimoteMonitoringThresholdFormula(proximityZone.desiredMeanTriggerDistance)
  /**
   * Every step after the lookup returns a non-null value, so only an unknown device ID stops the
   * chain. Analytics and heartbeat reporting happen before the detector runs, so they fire even
   * when the detector returns NO_CHANGE.
   */
  override val onEnterAction: (String) -> Unit = { deviceId: String ->
    findContextForDevice(deviceId)
      ?.let { reportAnalyticsEnteredIdentifierEvent(it, deviceId) }
      ?.let { startReportingHeartbeatForIdentifier(it, deviceId) }
      ?.let(::getNewStateAfterEnteringContext)
      ?.let(::triggerProximityZoneActions)
  }
  /**
   * Mirrors onEnterAction: it reports the exit and stops the heartbeat before the detector decides
   * whether the zone as a whole was left.
   */
  override val onExitAction: (String) -> Unit = { deviceId: String ->
    findContextForDevice(deviceId)
      ?.let { reportAnalyticsExitedIdentifierEvent(it, deviceId) }
      ?.let { stopReportingHeartbeatForIdentifier(it, deviceId) }
      ?.let(::getNewStateAfterExitingContext)
      ?.let(::triggerProximityZoneActions)
  }
  /**
   * Stops heartbeats for all configured identifiers, including ones never entered, and then hands
   * the error to the caller's callback.
   */
  override val onErrorAction: (Throwable) -> Unit = {
    identifiers.forEach { deviceId ->
      proximityAnalyticsReporter.stopHeartbeatReportingForIdentifier(deviceId, proximityZone.desiredMeanTriggerDistance)
    }
    onError(it)
  }

  private fun findContextForDevice(deviceId: String): ProximityZoneContext? {
    return deviceIdToZoneContext[deviceId]
  }

  private fun getNewStateAfterEnteringContext(it: ProximityZoneContext) =
    stateChangeDetector.onEnter(it)

  private fun getNewStateAfterExitingContext(it: ProximityZoneContext) =
    stateChangeDetector.onExit(it)

  private fun reportAnalyticsEnteredIdentifierEvent(it: ProximityZoneContext, deviceId: String): ProximityZoneContext {
    proximityAnalyticsReporter.reportEnteredIdentifier(deviceId, proximityZone.desiredMeanTriggerDistance)
    return it
  }

  private fun reportAnalyticsExitedIdentifierEvent(it: ProximityZoneContext, deviceId: String): ProximityZoneContext {
    proximityAnalyticsReporter.reportExitedIdentifier(deviceId, proximityZone.desiredMeanTriggerDistance)
    return it
  }

  private fun startReportingHeartbeatForIdentifier(it: ProximityZoneContext, deviceId: String): ProximityZoneContext {
    proximityAnalyticsReporter.startHeartbeatReportingForIdentifier(deviceId, proximityZone.desiredMeanTriggerDistance)
    return it
  }

  private fun stopReportingHeartbeatForIdentifier(it: ProximityZoneContext, deviceId: String): ProximityZoneContext {
    proximityAnalyticsReporter.stopHeartbeatReportingForIdentifier(deviceId, proximityZone.desiredMeanTriggerDistance)
    return it
  }

  /**
   * Both ENTERED and EXITED call first() on items, which throws on an empty collection, so the
   * detector must return at least one context for those changes.
   */
  private fun triggerProximityZoneActions(it: ProximityState<ProximityZoneContext>) {
    when (it.stateChange) {
      ProximityStateChange.NO_CHANGE -> Unit
      ProximityStateChange.ENTERED -> {
        // For example, if entering device A yields ENTERED with {A}, the zone gets
        // onEnterAction(A) and then onContextChangeAction({A}).
        proximityZone.onEnterAction(it.items.first())
        proximityZone.onContextChangeAction(it.items)
      }
      ProximityStateChange.EXITED -> {
        proximityZone.onExitAction(it.items.first())
        // After an exit, listeners receive an empty context set rather than the detector's items.
        proximityZone.onContextChangeAction(emptySet())
      }
      // Only the set of active contexts is refreshed here; no enter or exit callback fires.
      ProximityStateChange.INTERNAL_STATE_CHANGE -> {
        proximityZone.onContextChangeAction(it.items)
      }
    }
  }
}
