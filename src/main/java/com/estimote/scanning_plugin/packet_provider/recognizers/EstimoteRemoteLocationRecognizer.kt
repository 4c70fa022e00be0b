package com.estimote.scanning_plugin.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultRecognizer
import java.util.UUID

/**
 * Remote location frames are Estimote service data whose first byte has the low nibble 8 (a value
 * chosen here; no other frame type uses it).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteRemoteLocationRecognizer : EstimoteScanResultRecognizer {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun recognize(result: EstimoteScanResult): Boolean {
        val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
        return serviceData != null && serviceData.isNotEmpty() &&
                (serviceData[0].toInt() and 0x0F) == REMOTE_LOCATION_FRAME_TYPE
    }

    internal companion object {
        const val REMOTE_LOCATION_FRAME_TYPE = 0x08
    }
}
