package com.estimote.proximity_sdk.internals.monitoring.estimote_monitoring

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.internals.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.internals.monitoring.MonitoringZone
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import java.util.concurrent.TimeUnit

/**
 * Per device of the zone (device ids compared without regard to case): it enters when its signal
 * reaches the zone's enter threshold, and exits when the signal falls below the exit threshold or
 * no packet came for [EXIT_TIMEOUT_SECONDS].
 */
internal class EstimoteMonitoringUseCaseFactory : MonitoringUseCaseFactory<String, EstimoteLocation> {

  override fun create(zone: MonitoringZone<String>) = ObservableTransformer<EstimoteLocation, Pair<String, Boolean>> { packets ->
    val identifiers = zone.identifiers.associateBy { it.lowercase() }
    packets.filter { it.deviceId.lowercase() in identifiers }
      .groupBy { identifiers.getValue(it.deviceId.lowercase()) }
      .flatMap { device ->
        device
          .switchMap { packet ->
            Observable.just(packet.rssi.toDouble() to packet.measuredPower)
              .concatWith(Observable.timer(EXIT_TIMEOUT_SECONDS, TimeUnit.SECONDS).map { Double.NEGATIVE_INFINITY to 0 })
          }
          .scan(false) { inside, (rssi, measuredPower) ->
            rssi >= if (inside) zone.thresholdFormula.exitThreshold(measuredPower) else zone.thresholdFormula.enterThreshold(measuredPower)
          }
          .distinctUntilChanged()
          .skip(1)
          .map { device.key!! to it }
      }
  }

  companion object {
    const val EXIT_TIMEOUT_SECONDS = 10L
  }
}
