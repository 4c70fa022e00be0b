/*
 * Exposes the Estimote mesh scan as an RxJava Observable of raw EstimoteMesh packets, passed on
 * unconverted. The scan starts on the io scheduler when subscribed, items are observed on the
 * Android main thread, and disposal stops the scan.
 */
package com.estimote.apps.main.domain.scanner

import android.annotation.SuppressLint
import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScanMeshUseCase(private val bluetoothScanner: BluetoothScanner) {

  fun findMesh(): Observable<EstimoteMesh> =
    estimoteMeshScan().observeOnUIThread()

  @SuppressLint("CheckResult")
  private fun estimoteMeshScan(): Observable<EstimoteMesh> =
    Observable.create<EstimoteMesh> { sb ->
      val scanHandler = bluetoothScanner.estimoteMeshScan()
        .withOnPacketFoundAction { packet -> sb.onNext(packet) }
        .withOnScanErrorAction { throwable ->
          throwable.printStackTrace()
          // Unlike the beacon and mirror scans, a scan error here is only printed and logged. It
          // never reaches the subscriber, so the stream is not terminated by it.
          EstimoteAppLogger.e("ScanMeshUseCase: Error while scanning: ${throwable.message}")
        }
        .withBalancedPowerMode()
        .start()

      // Stop is tied to disposal, so the balanced-power scan lasts only while someone stays
      // subscribed.
      sb.setCancellable {
        scanHandler.stop()
      }
    }.doBackground()

  private fun Observable<EstimoteMesh>.doBackground(): Observable<EstimoteMesh> {
    return subscribeOn(Schedulers.io())
  }

  private fun Observable<EstimoteMesh>.observeOnUIThread(): Observable<EstimoteMesh> {
    return observeOn(AndroidSchedulers.mainThread())
  }

}
