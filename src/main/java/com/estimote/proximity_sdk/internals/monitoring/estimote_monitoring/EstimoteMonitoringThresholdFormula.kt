package com.estimote.proximity_sdk.internals.monitoring.estimote_monitoring

import com.estimote.proximity_sdk.internals.monitoring.MonitoringThresholdFormula
import kotlin.math.log10

/**
 * Free-space path loss: a device d meters away is heard at measuredPower - 20 log10(d) dBm. A
 * device enters a little inside the desired distance and exits a little beyond it (by the same
 * factor), so on average the zone changes at that distance.
 */
internal class EstimoteMonitoringThresholdFormula(desiredMeanTriggerDistance: Double) : MonitoringThresholdFormula {

  private val pathLoss = 20 * log10(desiredMeanTriggerDistance)

  override fun enterThreshold(measuredPower: Int) = measuredPower - pathLoss + HYSTERESIS_DBM

  override fun exitThreshold(measuredPower: Int) = measuredPower - pathLoss - HYSTERESIS_DBM

  private companion object {
    /** 2 dBm is a factor of about 1.26 in distance. */
    const val HYSTERESIS_DBM = 2.0
  }
}
