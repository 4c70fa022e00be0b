/*
 * Accepts service data under the Estimote UUID that is exactly 19 bytes with a first-byte low
 * nibble of 6. Location V1 frames have the same length, so the two checks are told apart only by
 * that nibble.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteMirrorRecognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MIRROR_FRAME_TYPE = 0x06
    private val ESTIMOTE_MIRROR_FRAME_SIZE = 19

    override fun recognize(result: EstimoteScanResult): Boolean {
        // Example: 19 bytes starting with 0x16 pass (0x16 and 0xF = 6), while 19 bytes starting
        // with 0x01 fail here.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == ESTIMOTE_MIRROR_FRAME_SIZE
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF) == ESTIMOTE_MIRROR_FRAME_TYPE
    }
}
