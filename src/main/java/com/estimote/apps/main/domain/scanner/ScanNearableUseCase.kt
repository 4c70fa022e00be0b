/*
 * Turns the Bluetooth scanner's nearable scan into an RxJava Observable that emits one
 * ConfigurableDevice per packet found. Subscribing starts the scan on the io scheduler,
 * findNearables delivers emissions on the Android main thread, and disposing the subscription
 * stops the scan. Scan errors are logged and then end the stream with the same throwable.
 */
package com.estimote.apps.main.domain.scanner

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.packets.DeviceType
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.coresdk.recognition.utils.MacAddress
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanNearableUseCase(private val bluetoothScanner: BluetoothScanner) {

    /**
     * Each subscription starts its own scan, since all the work sits inside Observable.create.
     */
    fun findNearables(): Observable<ConfigurableDevice> =
            estimoteNearableScan()
                    .observeOn(AndroidSchedulers.mainThread())

    private fun estimoteNearableScan(): Observable<ConfigurableDevice> =
            Observable.create<ConfigurableDevice> {
                // The handle returned by start() is kept so that cancellation stops this
                // subscriber's scan.
                val bluetoothScannerStartScanning = bluetoothScanner.estimoteNearableScan()
                        .withOnPacketFoundAction { estimoteNearable: EstimoteNearable ->
                            it.onNext(parseToConfigurableDevice(estimoteNearable))
                        }
                        .withOnScanErrorAction { throwable ->
                            EstimoteAppLogger.e("ScanNearableUseCase: Error while scanning: ${throwable.message}")
                            it.onError(throwable)
                        }
                        .withLowLatencyPowerMode()
                        .start()
                // Without this, disposing would leave the low-latency scan running after the
                // subscriber is gone.
                it.setCancellable { bluetoothScannerStartScanning.stop() }
            }.subscribeOn(Schedulers.io())

    /**
     * Copies packet fields across, parsing the MAC from its address string and converting txPower
     * with toInt(). The version string and the three false flags are fixed literals, not read from
     * the packet.
     */
    private fun parseToConfigurableDevice(estimoteNearable: EstimoteNearable): ConfigurableDevice =
            ConfigurableDevice(
                    DeviceType.NEARABLE,
                    DeviceId.fromString(estimoteNearable.deviceId),
                    MacAddress.fromString(estimoteNearable.macAddress.address),
                    "2.14.6",
                    estimoteNearable.softwareVersion,
                    false,
                    false,
                    false,
                    estimoteNearable.rssi,
                    estimoteNearable.txPower.toInt(),
                    estimoteNearable.timestamp
            )

}
