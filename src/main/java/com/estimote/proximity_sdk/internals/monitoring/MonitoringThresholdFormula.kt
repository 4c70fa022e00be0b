package com.estimote.proximity_sdk.internals.monitoring

/**
 * Signal strengths (smoothed RSSI, dBm) at which a device enters and exits a zone, for a device
 * whose measured power (RSSI at 1 m) is given. The exit threshold lies below the enter one, so
 * a device at the zone's edge doesn't flicker in and out.
 */
internal interface MonitoringThresholdFormula {
  fun enterThreshold(measuredPower: Int): Double
  fun exitThreshold(measuredPower: Int): Double
}
