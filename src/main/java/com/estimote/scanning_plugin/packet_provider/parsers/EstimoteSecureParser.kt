/*
 * Turns each scan result into an EstimoteSecurePacket from its MAC address, RSSI, boot-time
 * timestamp and the service data found under one UUID.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteSecurePacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.util.UUID

/**
 * The payload is the whole service data under the Estimote service UUID, frame byte included.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteSecureParser : EstimoteScanResultParser<EstimoteSecurePacket> {

    /**
     * Parsed once per parser instance and reused as the lookup key for every result.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    /**
     * getServiceData returns null when the record has nothing under this UUID, so the payload can
     * be null. The timestamp counts nanoseconds since boot, not epoch time.
     */
    override fun parse(result: EstimoteScanResult) = EstimoteSecurePacket(
        EstimoteMacAddress(result.device.address),
        result.rssi,
        result.timestampNanosSinceBoot,
        result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
    )
}
