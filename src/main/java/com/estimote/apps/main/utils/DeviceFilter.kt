/*
 * Narrows a list of scanned devices in three passes: ownership, then device type, then distance
 * band. Every pass reads the public flags, so callers set them before calling filter, and each
 * later pass only removes entries from the list the earlier pass produced.
 */
package com.estimote.apps.main.utils

import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.apps.main.scanner.model.ScannerUserDeviceModel
import com.estimote.coresdk.observation.region.RegionUtils
import com.estimote.coresdk.observation.utils.Proximity
import com.estimote.coresdk.recognition.packets.DeviceType

class DeviceFilter {
    var showAllDevices = false
    var showMyDevices = false
    var showNearestDevices = false
    var showRestDevices = false
    var showNearables = false
    var showBeacons = false
    var showMirrors = false
    var showLteBeacons = false

    fun filter(deviceModelList: MutableList<ScannerDeviceModel>): List<ScannerDeviceModel> {
        // Starts as the caller's list, and stays that list when only showAllDevices is set, so the
        // removals below then edit the caller's list in place.
        var deviceFilterModelList: MutableList<ScannerDeviceModel> = deviceModelList
        if (showMyDevices) {
            val tmpList: MutableList<ScannerDeviceModel> = ArrayList()
            for (deviceModel in deviceFilterModelList) {
                if (deviceModel is ScannerUserDeviceModel) tmpList.add(deviceModel)
            }
            deviceFilterModelList = tmpList
        } else if (!showAllDevices) deviceFilterModelList = ArrayList()
        // Skipped when all four type flags are set; device types that match none of the checks
        // below are always kept.
        if (!showNearables || !showBeacons || !showMirrors || !showLteBeacons) {
            val iterator = deviceFilterModelList.iterator()
            while (iterator.hasNext()) {
                val deviceModel = iterator.next()
                // Location and proximity beacons share the showBeacons flag.
                if (deviceModel.deviceType === DeviceType.NEARABLE && !showNearables) iterator.remove() else if (((deviceModel.deviceType === DeviceType.LOCATION_BEACON) || (deviceModel.deviceType === DeviceType.PROXIMITY_BEACON)) && !showBeacons) iterator.remove() else if (deviceModel.deviceType === DeviceType.MIRROR && !showMirrors) iterator.remove() else if (deviceModel.deviceType === DeviceType.LTE_BEACON && !showLteBeacons) iterator.remove()
            }
        }
        if (!showNearestDevices || !showRestDevices) {
            val iterator = deviceFilterModelList.iterator()
            while (iterator.hasNext()) {
                val deviceModel = iterator.next()
                // NEAR or IMMEDIATE counts as nearest, FAR as the rest, and any other proximity is
                // kept; with showNearestDevices true and showRestDevices false, near devices stay
                // and far ones go.
                if ((RegionUtils.proximityFromAccuracy(deviceModel.beaconDistance) === Proximity.NEAR) || (RegionUtils.proximityFromAccuracy(deviceModel.beaconDistance) === Proximity.IMMEDIATE)) {
                    if (!showNearestDevices) iterator.remove()
                } else if ((RegionUtils.proximityFromAccuracy(deviceModel.beaconDistance) === Proximity.FAR) && !showRestDevices) iterator.remove()
            }
        }
        return deviceFilterModelList
    }
}
