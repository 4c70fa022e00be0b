package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EddystoneUidPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

/**
 * TargetApi only silences lint for API 21 scan types; it does not check the runtime API level.
 */
@TargetApi(21)
class EddystoneUidParser : EstimoteScanResultParser<EddystoneUidPacket> {

    /**
     * Only rssi and the boot-relative timestamp are taken from the scan result here.
     */
    override fun parse(result: EstimoteScanResult): EddystoneUidPacket {
        return EddystoneUidPacket(
            namespace = "",
            instance = "",
            macAddress = EstimoteMacAddress(""),
            rssi = result.rssi,
            timestamp = result.timestampNanosSinceBoot)
    }

}
