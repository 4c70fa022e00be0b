/*
 * Recognizes telemetry subframe A at protocol version 0. The service data under the Estimote UUID
 * must be exactly 16 bytes, and byte 0 must hold frame type 2 in its low nibble and version 0 in
 * its high nibble. The lowest two bits of byte 9 must also be 0. The length test runs before byte
 * 9 is read, so shorter data is rejected without an index error.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryAV0Recognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x2
    private var ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE = 0x00
    private val ESTIMOTE_TELEMETRY_V0_FRAME_SIZE = 16
    private var ESTIMOTE_TELEMETRY_V0_VERSION = 0

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Example: byte 0 = 0x02 gives version (0x02 and 0xF0) shr 4 = 0 and type 2. Byte 9 = 0x04
        // gives 0x04 and 0x3 = 0, so the payload passes, whereas byte 9 = 0x05 yields subframe 1
        // and fails.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_TELEMETRY_V0_FRAME_SIZE
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[9].toInt() and 0x3) == ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE
                && ((result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF0) shr 4) == ESTIMOTE_TELEMETRY_V0_VERSION
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE
    }
}
