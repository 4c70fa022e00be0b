/*
 * Applies cloud-queued commands to a beacon: it fetches the device's command list, saves each
 * command through the legacy settings manager, then confirms each saved command to the cloud.
 * Beacons below the minimum firmware complete at once with nothing done.
 */
package com.estimote.management_sdk.configuration_manager.use_case

import com.estimote.management_sdk.configuration_manager.cloud.CloudCommands
import com.estimote.management_sdk.configuration_manager.cloud.CloudDeviceId
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.internals.SyncableDeviceVisitorUseCase
import com.estimote.management_sdk.configuration_manager.internals.VisitableBeacon

import io.reactivex.Completable
import io.reactivex.Observable

class SyncCommandsToTheDeviceUseCase(private val managementCloud: ManagementCloud,
                                     private val legacySettingsManager: LegacySettingsManager)
  : SyncableDeviceVisitorUseCase<Completable>() {

  override fun onFirmwareVersionNotSupported(): Completable {
    return Completable.complete()
  }

  override fun onFirmwareVersionSupported(device: VisitableBeacon): Completable {
    return device
        .whenCommandsAreObtained()
        .thenSaveEachOfThemInToDevice()
        .andConfirmThemForThisDevice(device)
  }

  private fun VisitableBeacon.whenCommandsAreObtained(): Observable<String> {
    return managementCloud
        .getCommandsForDevice(CloudDeviceId(configurableDevice.deviceId.toHexString()))
        .map(CloudCommands::commands)
        .flatMapIterable {
          it
        }
  }

  private fun Observable<String>.thenSaveEachOfThemInToDevice(): Observable<String> {
    // toSingle re-emits the command once its save completes, so confirmation knows which command
    // succeeded; a failed save errors the whole chain, and that command is never confirmed.
    return flatMapSingle { command ->
      legacySettingsManager
          .saveCommand(command)
          .toSingle { command }
    }
  }

  private fun Observable<String>.andConfirmThemForThisDevice(device: VisitableBeacon): Completable {
    // Each command is confirmed in its own single-element list as soon as its save finishes.
    return flatMapCompletable {
      managementCloud.confirmCommands(
          CloudDeviceId(device.configurableDevice.deviceId.toHexString()),
          CloudCommands(commands = listOf(it)))
    }
  }

  override fun useCaseMinFirmwareVersion(): String = "4.13.0"
}
