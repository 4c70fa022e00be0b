package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

/**
 * ScanRecord and its accessors exist only from Android 5.0 (API 21).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EddystoneUidRecognizer : EstimoteScanResultRecognizer {
    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))

    override fun recognize(result: EstimoteScanResult): Boolean {
        val scanRecord = result.scanRecord
        // A null service UUID list fails the check. The frame-type byte must be 0x00 (UID frame),
        // so other Eddystone frames are not recognized.
        return scanRecord.serviceUuids?.contains(EDDYSTONE_SERVICE_UUID) == true
                && scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null
                && scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).let { it.isNotEmpty() && it[0] == 0x00.toByte() }
    }
}
