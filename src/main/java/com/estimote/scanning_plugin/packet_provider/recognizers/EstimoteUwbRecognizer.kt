/*
 * Accepts a scan result only if its service data under one UUID is a 20-byte frame whose byte 0
 * has low nibble 4. recognize tests null, length and then frame type, and stops at the first
 * failure. The class holds only constants.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteUwbRecognizer: EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805f9b34fb"))
    /**
     * Only the low nibble is compared, so any version nibble passes: both 0x14 and 0x24 give 4.
     */
    private val ESTIMOTE_LOCATION_FRAME_TYPE = 0x04
    /**
     * Requires exactly 20 bytes; beyond byte 0, no other byte is inspected.
     */
    private val ESTIMOTE_LOCATION_V1_FRAME_SIZE = 20

    // The low nibble of byte 0 holds the frame type.
    override fun recognize(result: EstimoteScanResult): Boolean = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
            result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty() &&
            result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_LOCATION_V1_FRAME_SIZE &&
            (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_LOCATION_FRAME_TYPE

}
