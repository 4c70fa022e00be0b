package com.estimote.apps.main.domain

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanConnectivityUseCase(
        private val bluetoothScanner: BluetoothScanner
) {

    /**
     * Every connectivity packet in range, delivered on the main thread; the scan starts on io.
     */
    fun findAnyBeacon(): Observable<EstimoteConnectivity> =
            scanConnectivityPackets()
                    .observeOn(AndroidSchedulers.mainThread())


    /**
     * Each subscription starts its own low-latency scan. A scan error ends the stream.
     */
    private fun scanConnectivityPackets(): Observable<EstimoteConnectivity> =
            Observable.create<EstimoteConnectivity> { sb ->
                val scanHandler = bluetoothScanner.estimoteConnectivityScan()
                        .withOnPacketFoundAction { sb.onNext(it) }
                        .withOnScanErrorAction { sb.tryOnError(it) }
                        .withLowLatencyPowerMode()
                        .start()

                // Disposing stops the Bluetooth scan with the subscription.
                sb.setCancellable { scanHandler.stop() }
            }.subscribeOn(Schedulers.io())
}
