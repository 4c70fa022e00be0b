/*
 * Recognizes an Estimote mirror frame, which needs three things: non-empty service data under UUID
 * 0000fe9a, a first byte whose low nibble is 6, and a total length of exactly 19 bytes. Null or
 * empty data gives false before any byte is read.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteMirrorRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MIRROR_FRAME_SIZE = 19
    private val ESTIMOTE_MIRROR_FRAME_TYPE = 0x06

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null) {
            if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()) {
                val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
                // Only the low nibble is compared, so 0x06 and 0x16 match while 0x07 does not.
                val isMirrorFrame = (serviceData[0].toInt() and 0x0F) == ESTIMOTE_MIRROR_FRAME_TYPE
                // A type-6 frame of 18 or 20 bytes still fails.
                val dataSizeIsCorrect = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size ==
                        ESTIMOTE_MIRROR_FRAME_SIZE
                isMirrorFrame && dataSizeIsCorrect
            } else {
                false
            }
        } else {
            false
        }
    }
}
