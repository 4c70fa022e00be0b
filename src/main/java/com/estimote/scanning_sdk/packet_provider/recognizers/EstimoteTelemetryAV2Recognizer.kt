/*
 * Matches the version 2 layout of telemetry subframe A: the Estimote service data must be exactly
 * 20 bytes, byte 0 must carry type 2 low and version 2 high, and byte 9 must end in two zero bits.
 * Mesh frames also use 20 bytes but need a low nibble of 5, so the type nibble keeps the two
 * apart.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryAV2Recognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x02
    /**
     * Despite the V1 in their names, these constants hold version 2 and a 20-byte size in this
     * recognizer.
     */
    private val ESTIMOTE_TELEMETRY_V1_VERSION = 0x02
    private val ESTIMOTE_TELEMETRY_V1_FRAME_SIZE = 20
    private var ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE = 0x00

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Example: byte 0 = 0x22 gives version 2 and type 2, and byte 9 = 0x08 gives 0x08 and 0x3
        // = 0, so the payload passes. Byte 0 = 0x12 fails on the version check.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_TELEMETRY_V1_FRAME_SIZE
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[9].toInt() and 0x3) == ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE
                && ((result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF0) shr 4) == ESTIMOTE_TELEMETRY_V1_VERSION
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE
    }
}
