/*
 * Streams Estimote Location packets from the Bluetooth scanner as an RxJava Observable. The scan
 * starts on an IO thread when someone subscribes, and each packet is then delivered on the Android
 * main thread. The scan runs until a scan error ends the stream or the subscriber disposes, which
 * stops the scanner.
 */
package com.estimote.apps.main.domain

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanLocationUseCase(
        private val bluetoothScanner: BluetoothScanner
) {

    fun findAnyBeacon(): Observable<EstimoteLocation> =
            scanLocationPackets()
                    .observeOn(AndroidSchedulers.mainThread())


    /**
     * The scan never completes by itself; only a scan error or disposal ends it, so callers must
     * dispose to release the radio.
     */
    private fun scanLocationPackets(): Observable<EstimoteLocation> =
            Observable.create<EstimoteLocation> { sb ->
                val scanHandler = bluetoothScanner.estimoteLocationScan()
                        .withOnPacketFoundAction {
                            sb.onNext(it)
                        }
                        .withOnScanErrorAction {
                            sb.onError(it)
                        }
                        .withLowLatencyPowerMode()
                        .start()

                // Registered after start so that disposal, or the end of the stream after an
                // error, stops this exact scan.
                sb.setCancellable { scanHandler.stop() }
            }.subscribeOn(Schedulers.io())
}
