/*
 * Recognizes an Estimote location frame of the first layout. Service data under UUID 0000fe9a must
 * be non-empty, have a first-byte low nibble of 1, and be exactly 19 bytes long. Each null and
 * empty case returns false before byte 0 is read.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteLocationV1Recognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_LOCATION_V1_FRAME_SIZE = 19
    private val ESTIMOTE_LOCATION_FRAME_TYPE = 0x01

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null) {
            if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()) {
                val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
                // The high nibble is ignored, so a first byte of 0x01 or 0x21 passes this test
                // while 0x02 fails.
                val isLocationFrame = (serviceData[0].toInt() and 0x0F) == ESTIMOTE_LOCATION_FRAME_TYPE
                // A frame of 18 or 20 bytes with the right type still gives false.
                val dataSizeIsCorrect = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size ==
                        ESTIMOTE_LOCATION_V1_FRAME_SIZE
                isLocationFrame && dataSizeIsCorrect
            } else {
                false
            }
        } else {
            false
        }
    }
}
