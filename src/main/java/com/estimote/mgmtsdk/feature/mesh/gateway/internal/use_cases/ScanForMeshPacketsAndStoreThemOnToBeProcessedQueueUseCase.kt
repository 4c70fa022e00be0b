/*
 * Runs an Estimote mesh Bluetooth scan wrapped in an Observable and stores each found packet's
 * device id and settings version in the local data store. It logs one debug line per packet. The
 * returned handler's stop disposes the subscription, which triggers the scanner's stop through
 * setCancellable. A scan error is logged once, and then the stream ends.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

import com.estimote.coresdk.common.internal.utils.L
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore
import io.reactivex.Observable

internal class ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase(private val bluetoothScanner: BluetoothScanner,
                                                                         private val localDataStore: LocalDataStore) : GatewayUseCase {

  override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
    return Observable.create<EstimoteMesh> {
      val meshScanner = bluetoothScanner
          .estimoteMeshScan()
          .withOnPacketFoundAction { mesh ->
            it.onNext(mesh)
          }
          .withOnScanErrorAction { error ->
            it.onError(error)
          }
          .start()

      // Disposal, whether from the handler's stop or after onError, runs this and stops the
      // scanner.
      it.setCancellable { meshScanner.stop() }
    }
        .map { mesh ->
          localDataStore.setToBeConfirmedDeviceIdToSettingsVersionMapping(mesh.deviceId, mesh.settingsVersion)
          mesh
        }
        .map { "Mesh packet [$it] pushed to ToBeProcessed queue" }
        .onErrorReturn { "Error occurred while processing incoming mesh packets: $it" }
        .subscribe { L.d("MeshGateway::ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase - $it") }
        .let { subscription -> SimpleUseCaseExecutionHandler { subscription.dispose() } }
  }

}
