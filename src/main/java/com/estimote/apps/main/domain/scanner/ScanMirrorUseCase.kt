/*
 * Scans for Estimote Mirror devices and emits each one as a ConfigurableDevice through an RxJava
 * Observable. The scan starts on the io scheduler when subscribed. Each packet is mapped by
 * parseToConfigurableDevice, and items are delivered on the Android main thread. A scan error is
 * logged and terminates the stream, and disposal stops the scan handler.
 */
package com.estimote.apps.main.domain.scanner

import android.annotation.SuppressLint
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.packets.DeviceType
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.coresdk.recognition.utils.MacAddress
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanMirrorUseCase(private val bluetoothScanner: BluetoothScanner) {

  fun findMirrors(): Observable<ConfigurableDevice> =
    estimoteMirrorScan()
      .observeOnUIThread()

  @SuppressLint("CheckResult")
  private fun estimoteMirrorScan(): Observable<ConfigurableDevice> =
    Observable.create<ConfigurableDevice> { sb ->
      val scanHandler = bluetoothScanner.estimoteMirrorScan()
        .withOnPacketFoundAction { packet -> sb.onNext(parseToConfigurableDevice(packet)) }
        .withOnScanErrorAction { throwable ->
          EstimoteAppLogger.e("ScanMirrorUseCase: Error while scanning: ${throwable.message}")
          sb.onError(throwable)
        }
        .withLowLatencyPowerMode()
        .start()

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
   * Builds the device field by field instead of through an adapter. The type is fixed to MIRROR,
   * and the id and MAC are parsed from the packet's strings. The fourth argument is a constant
   * string, the protocol version is turned into text, and all three boolean arguments are false.
   * RSSI, measured power and timestamp are copied from the packet unchanged.
   */
  internal fun parseToConfigurableDevice(estimoteMirror: EstimoteMirror): ConfigurableDevice {
    return ConfigurableDevice(DeviceType.MIRROR,
      DeviceId.fromString(estimoteMirror.deviceId),
      MacAddress.fromString(estimoteMirror.macAddress.address),
      "2.14.6",
      estimoteMirror.protocolVersion.toString(),
      false, false, false,
      estimoteMirror.rssi, estimoteMirror.measuredPower, estimoteMirror.timestamp
      )
  }


}
