/*
 * scanForSyncableDevices reads ManagementSDK's lateinit fields, so ManagementSDK.initialize must
 * run first, otherwise reading them throws. Each emission of the discovery stream becomes one
 * callback call with that emission's devices; a stream error goes to the error callback.
 */
package com.estimote.management_sdk.configuration_manager

import com.estimote.management_sdk.configuration_manager.internals.CloudSyncableDevice
import com.estimote.management_sdk.configuration_manager.internals.EstimoteConnectivityAdapter
import com.estimote.management_sdk.configuration_manager.internals.VisitableBeacon

/**
 * Finds the devices whose configuration can be synced with the cloud, through what
 * ManagementSDK.initialize set.
 */
class ConfigurationManager {

  fun scanForSyncableDevices(callback: SyncableDevicesScanCallback) {
    // One adapter serves every emission of this scan.
    val adapter = EstimoteConnectivityAdapter()
    ManagementSDK.scanningStack
        .discoveryConfigurableDevices()
        .map { packets ->
          packets.map {
            // The cloud client and settings manager are read at each emission, so a later
            // ManagementSDK.initialize affects devices built after it.
            CloudSyncableDevice(VisitableBeacon(adapter.toConfigurableDevice(it)),
                ManagementSDK.managementCloud, ManagementSDK.legacySettingsManager)
          }
        }
        .subscribe(
            { callback.onSyncableDevicesFound(it) },
            { callback.onSyncableDevicesScanError(it) })
  }

  interface SyncableDevicesScanCallback {
    fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>)

    fun onSyncableDevicesScanError(cause: Throwable)
  }
}
