/*
 * Streams Estimote Connectivity packets, which the public method uses to find a shaking beacon, as
 * an RxJava Observable. Scanning starts on an IO thread on subscription, and packets are observed
 * on the Android main thread. Filtering for a shaking beacon is left to the subscriber.
 */
package com.estimote.apps.main.domain

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanShakingBeaconUseCase(private val bluetoothScanner: BluetoothScanner) {

    fun findShakingBeacon(): Observable<EstimoteConnectivity> =
            estimoteConnectivityScan()
                    .observeOn(AndroidSchedulers.mainThread())


    /**
     * Only a scan error or disposal ends this stream.
     */
    private fun estimoteConnectivityScan(): Observable<EstimoteConnectivity> =
            Observable.create<EstimoteConnectivity> { sb ->
                val scanHandler = bluetoothScanner.estimoteConnectivityScan()
                        .withOnPacketFoundAction { packet -> sb.onNext(packet) }
                        .withOnScanErrorAction { error -> sb.onError(error) }
                        .withLowLatencyPowerMode()
                        .start()

                // Stops the scanner when the subscription is disposed or terminated.
                sb.setCancellable { scanHandler.stop() }
            }.subscribeOn(Schedulers.io())
}
