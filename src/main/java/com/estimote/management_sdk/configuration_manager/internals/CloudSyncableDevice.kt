package com.estimote.management_sdk.configuration_manager.internals

import com.estimote.management_sdk.configuration_manager.SyncableDevice
import com.estimote.management_sdk.configuration_manager.cloud.CloudMeshMessage
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.use_case.SyncBeaconMeshMessageUseCase
import com.estimote.management_sdk.configuration_manager.use_case.SyncCommandsToTheDeviceUseCase

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the sync use cases for one beacon. The cloud calls are blocking, so they run on the I/O
 * threads, also after the device (which answers on its own thread) has stored something.
 */
internal class CloudSyncableDevice(private val beacon: VisitableBeacon,
                                   private val managementCloud: ManagementCloud,
                                   legacySettingsManager: LegacySettingsManager) : SyncableDevice {

  private val deviceSettings = object : LegacySettingsManager {
    override fun saveMeshMessageToDevice(message: CloudMeshMessage) =
        legacySettingsManager.saveMeshMessageToDevice(message).observeOn(Schedulers.io())

    override fun saveCommand(command: String) = legacySettingsManager.saveCommand(command).observeOn(Schedulers.io())
  }

  /**
   * An error in the mesh message sync skips the commands.
   */
  override fun syncWithCloud(callback: SyncableDevice.SyncableDeviceCallback) {
    run(meshMessage().andThen(commands()), callback)
  }

  override fun syncMeshMessageBuffer(callback: SyncableDevice.SyncableDeviceCallback) {
    run(meshMessage(), callback)
  }

  private fun meshMessage() = beacon.accept(SyncBeaconMeshMessageUseCase(managementCloud, deviceSettings))

  private fun commands() = beacon.accept(SyncCommandsToTheDeviceUseCase(managementCloud, deviceSettings))

  private fun run(sync: Completable, callback: SyncableDevice.SyncableDeviceCallback) {
    sync.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ callback.onCompleted() }, { callback.onError(it) })
  }
}
