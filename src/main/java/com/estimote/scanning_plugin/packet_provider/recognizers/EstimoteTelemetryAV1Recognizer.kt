/*
 * Accepts a BLE scan result only if its service data under one UUID is a 17-byte frame whose byte
 * 0 reads version 1 and frame type 2, and whose byte 9 ends in subframe bits 00. recognize fetches
 * that service data again for each test and applies the tests in order, stopping at the first
 * failure. The class keeps no state beyond constant fields.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteTelemetryAV1Recognizer: EstimoteScanResultRecognizer {

    /**
     * Lookup key for getServiceData; a record with no data under this UUID yields null and fails
     * the first test.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x02
    /**
     * Example: byte 0 = 0x12 gives (0x12 and 0xF0) shr 4 = 1 and 0x12 and 0x0F = 2, so it matches
     * this version and the frame type.
     */
    private val ESTIMOTE_TELEMETRY_V1_VERSION = 0x01
    private val ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE = 0x00
    /**
     * The length must match exactly, so 20-byte frames are rejected here; the check also ensures
     * indices 0 and 9 exist before they are read.
     */
    private val ESTIMOTE_TELEMETRY_V1_FRAME_SIZE = 17

    // Byte 0 holds the version (high nibble) and frame type (low nibble); the low two bits of byte 9 hold the subframe type.
    override fun recognize(result: EstimoteScanResult): Boolean = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty() &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_TELEMETRY_V1_FRAME_SIZE &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[9].toInt() and 0x03) == ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE &&
        ((result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF0) shr 4) == ESTIMOTE_TELEMETRY_V1_VERSION &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE

}
