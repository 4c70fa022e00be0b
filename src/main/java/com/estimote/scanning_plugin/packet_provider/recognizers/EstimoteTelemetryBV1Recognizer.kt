/*
 * Accepts a scan result only if its service data under one UUID is 20 bytes long, with version 1
 * and frame type 2 in byte 0 and subframe bits 01 in byte 9. Each test re-reads the service data.
 * The null and length tests come first, so indexing never runs past the array. The class holds
 * only constants.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteTelemetryBV1Recognizer: EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805f9b34fb"))

    /**
     * Masking removes sign extension from toInt: byte 0xF2 becomes -14, and -14 and 0x0F = 2, so
     * only the low four bits decide.
     */
    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x02

    /**
     * Despite its name, this field holds 1, so byte 0 must equal 0x12.
     */
    private val ESTIMOTE_TELEMETRY_V0_VERSION = 0x01
    private val ESTIMOTE_TELEMETRY_SUBFRAME_B_TYPE = 0x01

    /**
     * Only exact 20-byte frames pass, and this keeps reads of bytes 0 and 9 in range.
     */
    private val ESTIMOTE_TELEMETRY_V0_FRAME_SIZE = 20

    // Byte 0 holds the version (high nibble) and frame type (low nibble); the low two bits of byte 9 hold the subframe type.
    override fun recognize(result: EstimoteScanResult): Boolean = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty() &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_TELEMETRY_V0_FRAME_SIZE &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[9].toInt() and 0x03) == ESTIMOTE_TELEMETRY_SUBFRAME_B_TYPE &&
        ((result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF0) shr 4) == ESTIMOTE_TELEMETRY_V0_VERSION &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE

}
