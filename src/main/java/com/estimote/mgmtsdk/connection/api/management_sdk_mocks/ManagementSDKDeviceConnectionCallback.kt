package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import android.os.Build

import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.management_sdk.configuration_manager.ConfigurationManager
import com.estimote.management_sdk.configuration_manager.ManagementSDK
import com.estimote.management_sdk.configuration_manager.SyncableDevice
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException
import com.estimote.mgmtsdk.connection.api.DeviceConnection
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback

/**
 * Connection callback for management sdk that provides initialization data to the sdk
 * @param callback is original override for callback. it acts as a proxy between management sdk callback, after successful synchronization all action are proxied to this callback
 */
class ManagementSDKDeviceConnectionCallback(deviceConnection: DeviceConnection,
                                            val callback: DeviceConnectionCallback
) : DeviceConnectionCallback by callback {

    /**
     * Runs on every construction, so each new callback re-initializes ManagementSDK with a
     * settings manager bound to this deviceConnection.
     */
    init {
        // Built first because the settings manager below writes through it.
        val propertySaveHandler : DevicePropertySaveHandler = RecursiveDevicePropertySaveHandler(deviceConnection)
        val legacySettingSaver : LegacySettingsManager = SimpleLegacySettingsManager(
                deviceConnection,
                propertySaveHandler,
                listOf(
                        StartUwbCommandTransformer(),
                        PrepareNearablesScanReportCommandTransformer()
                )
        )
        // The scanning stack is given just this connection's device, adapted via
        // ConfigurableDeviceAdapter.
        ManagementSDK.initialize(EstimoteSDK.getApplicationContext(),
                EstimoteSDK.getAppId(), EstimoteSDK.getAppToken(), SdkInfo("1.0.3", "EstimoteSDK", Build.VERSION.RELEASE),
                legacySettingSaver, SimpleScanningStack(deviceConnection.getDevice(), ConfigurableDeviceAdapter()))
    }

    /**
     * Scenario:
     * 1. connect to a device
     * 2. obtain device id
     * 3. use management sdk to obtain mesh message buffer for that device
     * 4. save pending changes
     * 5.return connected just as before management sdk was used
     */
    override fun onConnected() {
        // callback.onConnected is deferred until the cloud sync settles, so callers see the
        // connection only after it.
        ConfigurationManager().scanForSyncableDevices(object : ConfigurationManager.SyncableDevicesScanCallback {
            override fun onSyncableDevicesFound(syncableDevices: Collection<SyncableDevice>) {
                syncableDevices.forEach {
                    //only one sync should return
                    it.syncWithCloud(object : SyncableDevice.SyncableDeviceCallback {
                        override fun onCompleted() {
                            callback.onConnected()
                        }

                        override fun onError(cause: Throwable) {
                            // in case cloud synchronizing failed, re-try next time the device is connected
                            L.e("Error occurred while synchronising mesh message buffer", cause)
                            // A failed sync still reports a connection, so a cloud problem never
                            // blocks use of the device.
                            callback.onConnected()
                        }
                    })
                }
            }

            override fun onSyncableDevicesScanError(cause: Throwable) {
                // A scan failure is reported as a failed connection, with the cause wrapped in
                // DeviceConnectionException.
                callback.onConnectionFailed(DeviceConnectionException(cause))
            }
        })
    }

    /**
     * Forwarded as is; only onConnected adds behaviour before reaching callback.
     */
    override fun onDisconnected() {
        callback.onDisconnected()
    }

    override fun onConnectionFailed(exception: DeviceConnectionException) {
        callback.onConnectionFailed(exception)
    }
}
