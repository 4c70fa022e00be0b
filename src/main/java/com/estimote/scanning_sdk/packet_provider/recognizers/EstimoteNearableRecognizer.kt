/*
 * Reads manufacturer-specific data under company ID 0x015D instead of service data. That data must
 * be exactly 20 bytes, and its first byte must equal 1 as a whole byte, not just in its low
 * nibble.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteNearableRecognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_NEARABLES_PROTOCOL_VERSION  = 0x01
    private val ESTIMOTE_NEARABLES_FRAME_SIZE = 20

    override fun recognize(result: EstimoteScanResult): Boolean {
        // The 0xFF mask turns the signed byte into 0..255 before comparing, so 0x01 matches but
        // 0x11 and 0x81 do not.
        return result.scanRecord.getManufacturerSpecificData(0x0015D) != null
                && result.scanRecord.getManufacturerSpecificData(0x0015D).isNotEmpty()
                && result.scanRecord.getManufacturerSpecificData(0x0015D).size == ESTIMOTE_NEARABLES_FRAME_SIZE
                && (result.scanRecord.getManufacturerSpecificData(0x0015D)[0].toInt().and(0xFF) == ESTIMOTE_NEARABLES_PROTOCOL_VERSION)
    }
}
