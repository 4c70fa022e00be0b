/*
 * Recognizes an Estimote secure frame when service data under UUID 0000fe9a is present and
 * non-empty, and the low nibble of its first byte equals 14 (0x0E). No length is checked, so any
 * block with that first-byte nibble matches.
 */
package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteSecureRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_SECURE_PREFIX = 14

    override fun recognize(result: EstimoteScanResult): Boolean {
        return if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null) {
            if (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()) {
                // For example, 0x0E and 0x1E give 14 and match, while 0x0F gives 15 and fails.
                val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
                (serviceData[0].toInt() and 0x0F) == ESTIMOTE_SECURE_PREFIX
            } else {
                false
            }
        } else {
            false
        }
    }
}
