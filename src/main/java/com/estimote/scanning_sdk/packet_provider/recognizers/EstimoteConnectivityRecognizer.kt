/*
 * Looks only at the service data under the Estimote UUID, not at the advertised UUID list. That
 * data must exist, be non-empty and have a low nibble of zero in its first byte, with any length
 * accepted.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteConnectivityRecognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private var ESTIMOTE_CONNECTIVITY_FRAME_TYPE = 0x00

    override fun recognize(result: EstimoteScanResult): Boolean {
        // The upper four bits are ignored, so first bytes of 0x00 and 0x30 both match (0x30 and
        // 0xF = 0), while 0x01 does not.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0XF) == ESTIMOTE_CONNECTIVITY_FRAME_TYPE
    }
}
