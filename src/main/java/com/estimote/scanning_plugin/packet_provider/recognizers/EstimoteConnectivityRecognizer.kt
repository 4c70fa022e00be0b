/*
 * Recognizes an advertisement as Estimote connectivity when service data under UUID 0000fe9a is
 * present and non-empty, and the low nibble of its first byte is 0. The advertised service UUID
 * list is not consulted, and the data length is not checked.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteConnectivityRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private var ESTIMOTE_CONNECTIVITY_FRAME_TYPE = 0x00

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()) {
            val frameTypeByte = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0]
            // Only the low nibble counts, so 0x00 and 0x30 match and 0x01 does not.
            val frameType = frameTypeByte.toInt() and 0x0F
            frameType == ESTIMOTE_CONNECTIVITY_FRAME_TYPE
        } else {
            false
        }
    }
}
