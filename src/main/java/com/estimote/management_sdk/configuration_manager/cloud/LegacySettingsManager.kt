package com.estimote.management_sdk.configuration_manager.cloud

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Writes what the cloud holds for a device into the connected device.
 */
interface LegacySettingsManager {

  /**
   * Emits the message once it is stored in the device.
   */
  fun saveMeshMessageToDevice(message: CloudMeshMessage): Single<CloudMeshMessage>

  fun saveCommand(command: String): Completable
}
