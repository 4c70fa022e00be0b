package com.estimote.management_sdk.configuration_manager

/**
 * A device whose configuration the cloud holds. The callback hears the end on the main thread.
 */
interface SyncableDevice {

  /**
   * Writes the mesh message and then the pending commands into the device.
   */
  fun syncWithCloud(callback: SyncableDeviceCallback)

  fun syncMeshMessageBuffer(callback: SyncableDeviceCallback)

  interface SyncableDeviceCallback {
    fun onCompleted()

    fun onError(cause: Throwable)
  }
}
