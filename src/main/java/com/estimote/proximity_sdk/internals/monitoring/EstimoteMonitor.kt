package com.estimote.proximity_sdk.internals.monitoring

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.internals.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Monitors zones of location beacons: scans location packets (and, with a resolver, secure
 * packets resolved into locations) and calls each zone's enter and exit actions on the main
 * thread. A scan error goes to every zone's error action and ends the monitoring.
 */
internal class EstimoteMonitor(private val bluetoothScanner: BluetoothScanner,
                               private val monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
                               private val securePacketResolver: EstimoteLocationSecurePacketResolver?,
                               private val lowLatencyPowerMode: Boolean) {

  fun monitor(zones: List<MonitoringZone<String>>): Observable<Unit> =
    locations().mergeWith(secureLocations())
      // every zone is subscribed before the scans start
      .publish { packets ->
        Observable.merge(zones.map { zone -> packets.compose(monitoringUseCaseFactory.create(zone)).map { zone to it } })
      }
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext { (zone, change) -> if (change.second) zone.onEnterAction(change.first) else zone.onExitAction(change.first) }
      .doOnError { error -> zones.forEach { it.onErrorAction(error) } }
      .onErrorResumeNext(Observable.empty())
      .map { Unit }

  private fun locations(): Observable<EstimoteLocation> = scan(bluetoothScanner.estimoteLocationScan())

  private fun secureLocations(): Observable<EstimoteLocation> =
    securePacketResolver?.let { resolver -> scan(bluetoothScanner.estimoteSecureScan()).flatMapMaybe { resolver.resolve(it) } }
      ?: Observable.empty()

  private fun <P : Any> scan(launcher: BluetoothScanner.ScannerScanLauncher<P>): Observable<P> =
    Observable.create { emitter ->
      val handler = (if (lowLatencyPowerMode) launcher.withLowLatencyPowerMode() else launcher.withBalancedPowerMode())
        .withOnPacketFoundAction { emitter.onNext(it) }
        .withOnScanErrorAction { emitter.tryOnError(it) }
        .start()
      emitter.setCancellable { handler.stop() }
    }
}
