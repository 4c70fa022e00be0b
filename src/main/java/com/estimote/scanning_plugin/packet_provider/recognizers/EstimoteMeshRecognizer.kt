/*
 * Recognizes an Estimote mesh frame: non-empty service data under UUID 0000fe9a whose first byte
 * has low nibble 5 and whose total length is exactly 20 bytes. Null or empty service data returns
 * false before byte 0 is read.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteMeshRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val MANUFACTURER_SPECIFIC_DATA_LENGTH = 20
    private val ESTIMOTE_MESH_FRAME_TYPE = 0x05

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null) {
            if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()) {
                val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
                // With the high nibble masked off, 0x05 and 0x35 both match and 0x06 does not.
                val isMeshFrame = (serviceData[0].toInt() and 0x0F) == ESTIMOTE_MESH_FRAME_TYPE
                // The length constant is named after manufacturer data, but here it is compared
                // against the service data size.
                val dataSizeIsCorrect = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size ==
                        MANUFACTURER_SPECIFIC_DATA_LENGTH
                isMeshFrame && dataSizeIsCorrect
            } else {
                false
            }
        } else {
            false
        }
    }
}
