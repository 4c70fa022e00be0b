/*
 * Wraps an Estimote connectivity Bluetooth scan in an RxJava Observable that emits each found
 * packet converted to a ConfigurableDevice. Subscribing starts the scan on the io scheduler, items
 * reach the subscriber on the Android main thread, and disposing the subscription stops the scan
 * handler. A scan error is logged and ends the stream through onError.
 */
package com.estimote.apps.main.domain.scanner

import android.annotation.SuppressLint
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.management_sdk.configuration_manager.internals.EstimoteConnectivityAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanBeaconUseCase(private val bluetoothScanner: BluetoothScanner) {

  fun findBeacons(): Observable<ConfigurableDevice> =
    estimoteBeaconScan()
      .observeOnUIThread()

  @SuppressLint("CheckResult")
  private fun estimoteBeaconScan(): Observable<ConfigurableDevice> =
    Observable.create<ConfigurableDevice> { sb ->
      val scanHandler = bluetoothScanner.estimoteConnectivityScan()
        .withOnPacketFoundAction { packet -> sb.onNext(parseToConfigurableDevice(packet)) }
        .withOnScanErrorAction { throwable ->
          EstimoteAppLogger.e("ScanBeaconUseCase: Error while scanning: ${throwable.message}")
          sb.onError(throwable)
        }
        .withLowLatencyPowerMode()
        .start()

      // Tying stop to disposal keeps the low-latency scan from running after the subscriber is
      // gone.
      sb.setCancellable {
        scanHandler.stop()
      }
    }.doBackground()


  private fun Observable<ConfigurableDevice>.doBackground(): Observable<ConfigurableDevice> {
    return subscribeOn(Schedulers.io())
  }

  private fun Observable<ConfigurableDevice>.observeOnUIThread(): Observable<ConfigurableDevice> {
    return observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * A new adapter is built for each packet. Internal visibility lets code elsewhere in the module
   * call the conversion directly.
   */
  internal fun parseToConfigurableDevice(estimoteConnectivity: EstimoteConnectivity): ConfigurableDevice {
    return EstimoteConnectivityAdapter().toConfigurableDevice(estimoteConnectivity)
  }


}
