/*
 * Recognizes an advertisement as Estimote connectivity when three conditions hold: it carries
 * non-empty manufacturer data under Bluetooth company ID 0x4c, its device name is "EST" or
 * "estimote" in any letter case, and bit 0x02 of its advertising flags is set. Any missing or
 * empty Apple data returns false before the name or flags are looked at.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.bluetooth.le.ScanRecord
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

class EstimoteConnectivityIBeaconRecognizer : EstimoteScanResultRecognizer {
    private val APPLE_MANUFACTURER_ID = 0x4c

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun recognize(result: EstimoteScanResult): Boolean {
        val scanRecord = result.scanRecord
        val appleSpecificData = scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)
        return if (appleSpecificData != null && appleSpecificData.isNotEmpty()) {
            // A null device name compares unequal to both strings, so the result is then false.
            val deviceNameIsOurs = scanRecord.deviceName.equals("EST", true) || scanRecord.deviceName.equals("estimote", true)
            deviceNameIsOurs && isConnectivity(scanRecord)
        } else {
            false
        }
    }

    // Checks bit 0x02 of the advertising flags
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun isConnectivity(scanRecord: ScanRecord): Boolean {
        return (scanRecord.advertiseFlags and 2) == 2
    }
}
