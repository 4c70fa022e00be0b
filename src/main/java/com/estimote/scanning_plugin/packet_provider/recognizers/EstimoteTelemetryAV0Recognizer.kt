/*
 * Recognizes the A subframe of an Estimote telemetry frame, version 0, from service data under
 * UUID 0000fe9a. The data must be exactly 16 bytes, the low two bits of byte 9 must be 0, and byte
 * 0 must have high nibble 0 and low nibble 2.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteTelemetryAV0Recognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_TELEMETRY_V0_FRAME_SIZE = 16
    private val ESTIMOTE_TELEMETRY_FRAME_TYPE = 0x02
    private var ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE = 0x00
    private var ESTIMOTE_TELEMETRY_V0_VERSION = 0

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null) {
            if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()) {
                val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
                // Infix and and shr bind tighter than ==, so the version test is ((byte0 and 0xF0)
                // shr 4) == 0. A first byte of 0x02 passes every byte-0 test, while 0x12 fails on
                // version 1. A byte 9 of 0x04 passes, while 0x05 fails.
                val dataSizeIsCorrect = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size ==
                        ESTIMOTE_TELEMETRY_V0_FRAME_SIZE
                // The size check comes first so that byte 9 is only read from a full frame
                dataSizeIsCorrect
                        && (serviceData[9].toInt() and 0x03) == ESTIMOTE_TELEMETRY_SUBFRAME_A_TYPE
                        && (serviceData[0].toInt() and 0xF0) shr 4 == ESTIMOTE_TELEMETRY_V0_VERSION
                        && (serviceData[0].toInt() and 0x0F) == ESTIMOTE_TELEMETRY_FRAME_TYPE
            } else {
                false
            }
        } else {
            false
        }
    }
}
