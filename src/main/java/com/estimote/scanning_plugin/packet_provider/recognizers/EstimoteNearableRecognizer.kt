/*
 * Recognizes a nearable packet from manufacturer-specific data under company ID 349 rather than
 * from service data. The data must be non-empty, start with the byte value 1, and be exactly 20
 * bytes long. Null or empty data returns false before byte 0 is read.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteNearableRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_NEARABLES_FRAME_SIZE = 20
    private val ESTIMOTE_NEARABLES_PROTOCOL_VERSION = 1

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getManufacturerSpecificData(349) != null) {
            if (result.scanRecord.getManufacturerSpecificData(349).isNotEmpty()) {
                val serviceData = result.scanRecord.getManufacturerSpecificData(349)
                // Masking with 0xFF turns the signed byte into 0..255, so the whole first byte is
                // compared. 0x01 matches, while 0x81 becomes 129 and 0x11 becomes 17, and both
                // fail.
                val isNearablesFrame = (serviceData[0].toInt() and 0xFF) == ESTIMOTE_NEARABLES_PROTOCOL_VERSION
                // A 19- or 21-byte block starting with 1 is still rejected.
                val dataSizeIsCorrect = result.scanRecord.getManufacturerSpecificData(349).size ==
                        ESTIMOTE_NEARABLES_FRAME_SIZE
                isNearablesFrame && dataSizeIsCorrect
            } else {
                false
            }
        } else {
            false
        }
    }
}
