/*
 * Accepts a scan result whose manufacturer-specific data under one manufacturer ID is exactly 23
 * bytes and begins with two fixed bytes. The checks short-circuit in order: null, length, byte 0,
 * byte 1. No state is kept besides constants.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

/**
 * The TargetApi annotation sits on recognize rather than on this class.
 */
class IBeaconRecognizer: EstimoteScanResultRecognizer {

    private val APPLE_MANUFACTURER_ID = 0x4C
    /**
     * The exact length check also keeps indices 0 and 1 in range. The bytes are compared after
     * toInt without masking, which still matches because both expected values are below 0x80.
     */
    private val MANUFACTURER_SPECIFIC_DATA_LENGTH = 23

    // Apple manufacturer data of the expected length that starts with the bytes 0x02 0x15.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun recognize(result: EstimoteScanResult): Boolean = result.scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID) != null &&
        result.scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID).size == MANUFACTURER_SPECIFIC_DATA_LENGTH &&
        result.scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)[0].toInt() == 0x02 &&
        result.scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)[1].toInt() == 0x15

}
