/*
 * Decorates a SettingCallback so that a successful setting write is followed by a mesh message
 * buffer sync before the wrapped callback hears of it. On success it scans for syncable devices,
 * syncs each one found and reports the sync's outcome, while scan errors and the original failure
 * reach the wrapped callback as failures.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.management_sdk.configuration_manager.ConfigurationManager
import com.estimote.management_sdk.configuration_manager.SyncableDevice
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.feature.settings.SettingCallback

internal class MeshSynchronizingSettingsCallbackWrapper<T>(val settingCallback: SettingCallback<T>) : SettingCallback<T> {

    override fun onSuccess(value: T) {
        ConfigurationManager().scanForSyncableDevices(object : ConfigurationManager.SyncableDevicesScanCallback {
            override fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>) {
                // Every device found starts its own sync, so several devices can call the wrapped
                // callback several times, and an empty collection calls it not at all.
                syncableDevices.forEach {
                    //only one sync should return
                    it.syncMeshMessageBuffer(object : SyncableDevice.SyncableDeviceCallback {
                        override fun onCompleted() {
                            settingCallback.onSuccess(value)
                        }

                        override fun onError(cause: Throwable) {
                            settingCallback.onFailure(DeviceConnectionException(cause))
                        }
                    })
                }
            }

            override fun onSyncableDevicesScanError(cause: Throwable) {
                settingCallback.onFailure(DeviceConnectionException(cause))
            }
        })
    }

    override fun onFailure(exception: DeviceConnectionException?) {
        settingCallback.onFailure(exception)    //proxy exception
    }

}
