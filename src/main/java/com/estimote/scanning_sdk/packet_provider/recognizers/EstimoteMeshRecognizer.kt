/*
 * Matches service data under the Estimote UUID that is exactly 20 bytes long and whose first byte
 * has a low nibble of 5. MANUFACTURER_SPECIFIC_DATA_LENGTH is compared with the service data
 * length here, not with manufacturer data.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteMeshRecognizer : EstimoteScanResultRecognizer {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MESH_FRAME_TYPE = 5
    private val MANUFACTURER_SPECIFIC_DATA_LENGTH = 20

    override fun recognize(result: EstimoteScanResult): Boolean {

        // First bytes of 0x05 and 0x25 both match (0x25 and 0xF = 5), and 0x02 fails, which keeps
        // 20-byte telemetry payloads from being taken as mesh frames.
        return result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).isNotEmpty()
                && result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).size == MANUFACTURER_SPECIFIC_DATA_LENGTH
                && (result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0].toInt() and 0xF) == ESTIMOTE_MESH_FRAME_TYPE
    }

}
