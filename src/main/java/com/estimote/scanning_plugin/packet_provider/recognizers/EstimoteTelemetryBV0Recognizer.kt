/*
 * Accepts a scan result only if its service data under one UUID is 20 bytes long and byte 0 reads
 * version 0 with frame type 2. Byte 9 must end in subframe bits 01. The tests run in sequence and
 * stop at the first failure. No state is kept besides constants.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteTelemetryBV0Recognizer: EstimoteScanResultRecognizer {
    /**
     * A null result from getServiceData for this key makes recognize return false before any byte
     * is indexed.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805f9b34fb"))

    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x02

    /**
     * Version nibble 0 and frame type 2 together mean byte 0 must be exactly 0x02.
     */
    private val ESTIMOTE_TELEMETRY_V0_VERSION = 0x00
    /**
     * Example: byte 9 = 0x05 gives 0x05 and 0x03 = 1, which passes; byte 9 = 0x04 gives 0, which
     * fails.
     */
    private val ESTIMOTE_TELEMETRY_SUBFRAME_B_TYPE = 0x01

    private val ESTIMOTE_TELEMETRY_V0_FRAME_SIZE = 20

    // Byte 0 holds the version (high nibble) and frame type (low nibble); the low two bits of byte 9 hold the subframe type.
    override fun recognize(result: EstimoteScanResult): Boolean = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty() &&
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_TELEMETRY_V0_FRAME_SIZE &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[9].toInt() and 0x03) == ESTIMOTE_TELEMETRY_SUBFRAME_B_TYPE &&
        ((result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF0) shr 4) == ESTIMOTE_TELEMETRY_V0_VERSION &&
        (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE

}
