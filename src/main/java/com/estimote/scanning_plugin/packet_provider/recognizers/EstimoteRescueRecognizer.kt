/*
 * Recognizes an Estimote rescue frame: service data under UUID 0000fe9a must be present and
 * non-empty, and the low nibble of its first byte must equal 7. Unlike the location, mesh and
 * mirror checks, no frame length is required, so even a one-byte block can match.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteRescueRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_RESCUE_FRAME_TYPE = 7

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null) {
            if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)!!.isNotEmpty()) {
                // A first byte of 0x07 or 0xA7 matches, and 0x0E does not.
                val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
                (serviceData!![0].toInt() and 0x0F) == ESTIMOTE_RESCUE_FRAME_TYPE
            } else {
                false
            }
        } else {
            false
        }
    }
}
