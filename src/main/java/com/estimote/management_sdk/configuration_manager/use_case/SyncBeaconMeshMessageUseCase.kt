/*
 * Fetches a beacon's mesh message from the cloud, saves it to the device, updates the device's
 * settings version in the cloud, then puts the mesh message buffer there. Each step extends the
 * previous step's Observable, so each emitted message passes through all of them in order.
 */
package com.estimote.management_sdk.configuration_manager.use_case

import com.estimote.management_sdk.configuration_manager.cloud.CloudDeviceId
import com.estimote.management_sdk.configuration_manager.cloud.CloudMeshMessage
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.internals.SyncableDeviceVisitorUseCase
import com.estimote.management_sdk.configuration_manager.internals.VisitableBeacon

import io.reactivex.Completable
import io.reactivex.Observable

internal class SyncBeaconMeshMessageUseCase(
  private val managementCloud: ManagementCloud,
  private val legacySettingsManager: LegacySettingsManager)
  : SyncableDeviceVisitorUseCase<Completable>() {

  /**
   * Below the minimum firmware the sync does nothing and completes at once, rather than failing.
   */
  override fun onFirmwareVersionNotSupported(): Completable {
    return Completable.complete()
  }

  override fun onFirmwareVersionSupported(device: VisitableBeacon): Completable {
    return device
        .whenCloudMeshMessageIsObtained()
        .saveItToTheDevice()
        .postUpdatedSettingsVersionToCloud(device)
        .andConfirmCommandsArePushedToMesh()
  }

  private fun VisitableBeacon.whenCloudMeshMessageIsObtained(): Observable<CloudMeshMessage> {
    // The cloud is queried with the device id as a hex string, the same form sent with the
    // settings version update.
    return managementCloud.getMeshMessageForDevice(CloudDeviceId(configurableDevice.deviceId.toHexString()))
  }

  private fun Observable<CloudMeshMessage>.saveItToTheDevice(): Observable<CloudMeshMessage> {
    // Later steps receive the message emitted by the save, not the fetched one directly.
    return flatMapSingle { meshMessage -> legacySettingsManager.saveMeshMessageToDevice(meshMessage) }
  }

  private fun Observable<CloudMeshMessage>.postUpdatedSettingsVersionToCloud(device: VisitableBeacon): Observable<CloudMeshMessage> {
    return flatMap {
      managementCloud.updateSettingsVersion(
          device.configurableDevice.deviceId.toHexString(),
          it)
    }
  }

  private fun Observable<CloudMeshMessage>.andConfirmCommandsArePushedToMesh(): Completable {
    // The returned Completable completes only after the buffer put finishes for every message, and
    // errors on the first failure.
    return flatMapCompletable { managementCloud.putMeshMessageBuffer(it) }
  }

  private fun Observable<ManagementCloud.RequestStatus>.finishUseCase(): Completable {
    return flatMapCompletable { Completable.complete() }
  }

  override fun useCaseMinFirmwareVersion(): String = "4.13.0"
}
