/*
 * Accepts a result when the service data under the Estimote UUID is exactly 19 bytes and the low
 * nibble of its first byte is 1. The short-circuit order tests the length before byte 0 is read,
 * and the upper nibble of that byte plays no part.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteLocationV1Recognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_LOCATION_FRAME_TYPE = 0x01
    private val ESTIMOTE_LOCATION_V1_FRAME_SIZE = 19

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Example: 19 bytes starting with 0x21 pass (0x21 and 0xF = 1). An 18-byte payload fails,
        // and so does a first byte of 0x06, which the mirror check accepts at the same length.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_LOCATION_V1_FRAME_SIZE
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF) == ESTIMOTE_LOCATION_FRAME_TYPE
    }
}
