/*
 * Recognizes Eddystone-URL advertisements by requiring three things: the Eddystone service UUID in
 * the advertised UUID list, a non-empty service data block under that UUID, and a first
 * service-data byte whose high nibble is 0x10. recognize runs isEddystone first, and the &&
 * short-circuit keeps isEddystoneUrlPacket from indexing service data that is missing or empty.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EddystoneUrlRecognizer : EstimoteScanResultRecognizer {
    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))
    private val EDDYSTONE_URL_FRAME_TYPE =  0x10

    override fun recognize(result: EstimoteScanResult): Boolean {
        return isEddystone(result) && isEddystoneUrlPacket(result)
    }

    private fun isEddystone(result: EstimoteScanResult): Boolean {
        return result.scanRecord.serviceUuids?.contains(EDDYSTONE_SERVICE_UUID) == true
                && result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).isNotEmpty()
    }

    private fun isEddystoneUrlPacket(result: EstimoteScanResult): Boolean {
        val frameTypeByte = result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)[0]
        // The low nibble is masked off, so 0x10 gives 0x10 and matches, while 0x00 and 0x20 give
        // 0x00 and 0x20 and do not.
        val frameType = frameTypeByte.toInt() and 0xF0
        return frameType == EDDYSTONE_URL_FRAME_TYPE
    }
}
