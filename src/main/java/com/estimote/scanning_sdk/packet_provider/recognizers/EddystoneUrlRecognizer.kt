/*
 * Decides whether a scan result is an Eddystone URL frame in two stages. isEddystone confirms that
 * the Eddystone UUID is listed and has non-empty service data, and then isEddystoneUrlPacket
 * inspects the first byte. recognize must keep this order, because the second stage indexes byte 0
 * with no null or length check of its own.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EddystoneUrlRecognizer : EstimoteScanResultRecognizer {

    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))
    private val EDDYSTONE_URL_FRAME_TYPE = 0x10

    override fun recognize(result: EstimoteScanResult): Boolean {
        return isEddystone(result) && isEddystoneUrlPacket(result)
    }

    private fun isEddystone(result: EstimoteScanResult): Boolean {
        return result.scanRecord.serviceUuids?.contains(EDDYSTONE_SERVICE_UUID) ?: false
                && result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).isNotEmpty()
    }

    private fun isEddystoneUrlPacket(result: EstimoteScanResult): Boolean {
        val serviceData = result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)
        // Only the upper nibble is compared, so 0x10 and 0x13 both match (16 and 0xF0 = 16), while
        // 0x00 or 0x90 (whose signed value is -112, masked to 0x90) fail.
        return (serviceData[0].toInt() and 0xF0) == EDDYSTONE_URL_FRAME_TYPE
    }

}
