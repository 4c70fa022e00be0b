package com.estimote.proximity_sdk.internals.telemetry_reporter

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import io.reactivex.Observable

/**
 * Posts the telemetry of the devices around to the cloud, each device's at most once per
 * [REPORT_INTERVAL_MILLIS]. A failed post is dropped.
 */
internal class TelemetryReporter(private val analyticsCloud: AnalyticsCloud, private val timer: Timer) {

  private val lastReportTimes = mutableMapOf<String, Long>()

  /**
   * Scans telemetry while subscribed; emits nothing.
   */
  fun reportTelemetry(bluetoothScanner: BluetoothScanner): Observable<Unit> =
    Observable.create { emitter ->
      val handler = bluetoothScanner.estimoteTelemetryFullScan().withOnPacketFoundAction { report(it) }.start()
      emitter.setCancellable { handler.stop() }
    }

  private fun report(telemetry: EstimoteTelemetryFull) {
    val now = timer.getCurrentEpochTimeInMillis()
    val last = lastReportTimes[telemetry.identifier]
    if (last == null || now - last >= REPORT_INTERVAL_MILLIS) {
      lastReportTimes[telemetry.identifier] = now
      analyticsCloud.postTelemetry(telemetry, now).subscribe({}, {})
    }
  }

  private companion object {
    const val REPORT_INTERVAL_MILLIS = 60_000L
  }
}
