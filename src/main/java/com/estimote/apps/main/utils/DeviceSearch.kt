/*
 * Searches scanned devices by case-insensitive prefix, trying the identifier, then the name of
 * user-owned devices, then the color held in the device cache; each device is added at most once.
 */
package com.estimote.apps.main.utils

import com.estimote.apps.main.cache.DeviceCache
import com.estimote.apps.main.scanner.model.ScannerDeviceModel
import com.estimote.apps.main.scanner.model.ScannerUserDeviceModel
import java.util.Locale

class DeviceSearch(private val deviceCache: DeviceCache) {
    var searchInput = ""

    fun searchDevices(currentScannedDeviceModel: List<ScannerDeviceModel>): List<ScannerDeviceModel> {
        // The lowered input is written back, so searchInput stays lowercase after a search.
        searchInput = searchInput.lowercase(Locale.getDefault())
        val deviceSearchList: MutableList<ScannerDeviceModel> = ArrayList()
        for (i in currentScannedDeviceModel.indices) {
            // Prefix match against identifier, then device name, then color
            val deviceIdentifier = currentScannedDeviceModel[i].identifier.lowercase(Locale.getDefault())
            // Escaping the input and appending .* turns a whole-string match into a prefix test,
            // so input "ab" matches identifier "AB12", and regex characters in the input count
            // literally.
            if (deviceIdentifier.matches((Regex.escape(searchInput) + ".*").toRegex())) {
                deviceSearchList.add(currentScannedDeviceModel[i])
                continue
            }
            if (currentScannedDeviceModel[i] is ScannerUserDeviceModel) {
                if ((currentScannedDeviceModel[i] as ScannerUserDeviceModel).deviceName.lowercase(Locale.getDefault()).matches((Regex.escape(searchInput) + ".*").toRegex())) {
                    deviceSearchList.add(currentScannedDeviceModel[i])
                    continue
                }
            }
            // Only reached when neither identifier nor name matched; the cached color is compared
            // through its string form.
            val deviceColor =
                deviceCache.getDeviceColor(currentScannedDeviceModel[i].identifier)
                    .toString()
                    .lowercase(Locale.getDefault())

            if (deviceColor.matches((Regex.escape(searchInput) + ".*").toRegex())) {
                deviceSearchList.add(currentScannedDeviceModel[i])
            }
        }
        return deviceSearchList
    }
}
