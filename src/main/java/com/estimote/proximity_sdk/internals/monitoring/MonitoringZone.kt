package com.estimote.proximity_sdk.internals.monitoring

/**
 * What a monitor watches for one zone: its identifiers, when one counts as inside, and what to
 * call when one enters or exits, or when monitoring fails.
 */
internal interface MonitoringZone<KEY> {
  val identifiers: List<KEY>
  val thresholdFormula: MonitoringThresholdFormula
  val onEnterAction: (KEY) -> Unit
  val onExitAction: (KEY) -> Unit
  val onErrorAction: (Throwable) -> Unit
}
