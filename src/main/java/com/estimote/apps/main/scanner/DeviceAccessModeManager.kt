/*
 * Keeps a per-device Boolean cache, keyed by identifier string and filled from Estimote Cloud
 * device settings. fetchDevicesColor queues identifiers that are neither cached nor already
 * queued, asks the cloud about each one, empties the queue and passes the cache map to the single
 * registered callback. A successful request stores the device shadow's developmentMode and any
 * failure stores false. After an answer arrives, the identifier is not requested again until
 * clear() drops the cache.
 */
package com.estimote.apps.main.scanner

import com.estimote.apps.main.EstimoteAppLogger
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.recognition.utils.DeviceId

class DeviceAccessModeManager {

    /**
     * Identifiers waiting to be requested. Because this is a set, an identifier that appears twice
     * in one input list is queued once.
     */
    private val deviceLoadingIdentifiers = HashSet<String>()
    /**
     * Holds true or false per identifier and has no entry while the answer is unknown.
     */
    private var deviceSavedIdentifiers = HashMap<String, Boolean>()
    /**
     * Holds one listener at a time, so registering again replaces the previous one.
     */
    private var deviceCacheUpdateCallback: OnDeviceAccessModeCacheUpdated? = null

    fun registerOnDeviceCacheCallback(onDeviceCacheCallback: OnDeviceAccessModeCacheUpdated) {
        deviceCacheUpdateCallback = onDeviceCacheCallback
    }

    fun unregisterOnDeviceCacheCallback() {
        deviceCacheUpdateCallback = null
    }

    interface OnDeviceAccessModeCacheUpdated {

        fun onDeviceCacheUpdated(deviceSavedIdentifiers: HashMap<String, Boolean>)

    }

    /**
     * An empty list is ignored outright, so it triggers neither a request nor a callback.
     */
    fun fetchDevicesColor(scannerDeviceModelList: List<ScannerDeviceModel>) {
        if (scannerDeviceModelList.isNotEmpty()) {
            EstimoteAppLogger.v("DeviceAccessModeManager: fetchDevicesAccessMode(): ${scannerDeviceModelList.size}")
            filterOutNonMissingDevices(scannerDeviceModelList)
            requestForDevicesAccessMode()
        }
    }

    // Queues identifiers that are neither cached nor already waiting for a cloud request.
    private fun filterOutNonMissingDevices(scannerDevices: List<ScannerDeviceModel>) {
        scannerDevices.map { scannerDeviceModel ->
            val isAccessModeCached = isDeviceAccessModeCached(scannerDeviceModel.identifier)
            val isAccessModeBeingUpdated = isDeviceAccessModeBeingUpdated(scannerDeviceModel.identifier)
            if (!isAccessModeCached && !isAccessModeBeingUpdated) {
                deviceLoadingIdentifiers.add(scannerDeviceModel.identifier)
            }
        }
    }

    private fun requestForDevicesAccessMode() {
        // Returning here also skips the callback, so listeners hear nothing when every identifier
        // is already cached or queued.
        if (deviceLoadingIdentifiers.isEmpty()) {
            EstimoteAppLogger.v("getBeaconsAccessMode: nothing to fetch from the Cloud.")
            return
        }
        EstimoteAppLogger.v("getBeaconsAccessMode: requesting for ${deviceLoadingIdentifiers.size} devices.")
        val processedDeviceIdentifiers = HashSet<String>()
        deviceLoadingIdentifiers.forEach { identifier ->
            InternalEstimoteCloud.getInstance().getDeviceSettings(DeviceId.fromString(identifier), object : CloudCallback<Device> {
                override fun success(device: Device) {
                    EstimoteAppLogger.i("getBeaconsAccessMode: device access mode requested successfully.$identifier")
                    processedDeviceIdentifiers.add(identifier)
                    // The write lands in whichever map the field holds when the cloud responds.
                    deviceSavedIdentifiers[identifier] = device.shadow.developmentMode
                }

                override fun failure(cloudException: EstimoteCloudException) {
                    EstimoteAppLogger.i("getBeaconsAccessMode: device access mode protected.$identifier")
                    processedDeviceIdentifiers.add(identifier)
                    deviceSavedIdentifiers[identifier] = false
                }
            })
        }
        // Identifiers still awaiting a response now count as neither queued nor cached.
        deviceLoadingIdentifiers.clear()
        // The callback is handed the cache object itself, not a copy.
        deviceCacheUpdateCallback?.onDeviceCacheUpdated(deviceSavedIdentifiers)
    }

    private fun isDeviceAccessModeCached(identifier: String) =
            deviceSavedIdentifiers.containsKey(identifier)

    private fun isDeviceAccessModeBeingUpdated(identifier: String) =
            deviceLoadingIdentifiers.contains(identifier)

    fun clear() {
        // The map is replaced rather than emptied, so a listener still holding the old map keeps
        // its old entries.
        deviceSavedIdentifiers = HashMap<String, Boolean>()
    }

}
