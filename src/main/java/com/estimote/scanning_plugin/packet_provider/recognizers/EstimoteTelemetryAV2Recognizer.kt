/*
 * Accepts a scan result only if its service data under one UUID is 20 bytes long and byte 0 reads
 * version 2 with frame type 2. Byte 9 must also end in subframe bits 00. recognize runs these
 * tests in order, so the null and length tests guard the indexed reads. The class holds only
 * constants.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteTelemetryAV2Recognizer: EstimoteScanResultRecognizer {

    /**
     * Scan records with no service data under this key return null, and the match fails at once.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x02
    /**
     * Despite its name, this field holds 2, so byte 0 must be 0x22: (0x22 and 0xF0) shr 4 = 2, and
     * 0x22 and 0x0F = 2.
     */
    private val ESTIMOTE_TELEMETRY_V1_VERSION = 0x02
    private val ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE = 0x00
    /**
     * Requires 20 bytes, not the 17 of the version-1 check, and this also keeps index 9 in range.
     */
    private val ESTIMOTE_TELEMETRY_V1_FRAME_SIZE = 20

    // Byte 0 holds the version (high nibble) and frame type (low nibble); the low two bits of byte 9 hold the subframe type.
    override fun recognize(result: EstimoteScanResult): Boolean = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty() &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_TELEMETRY_V1_FRAME_SIZE &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[9].toInt() and 0x03) == ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE &&
        ((result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF0) shr 4) == ESTIMOTE_TELEMETRY_V1_VERSION &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE

}
