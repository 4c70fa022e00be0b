/*
 * Turns a scan result carrying an Eddystone UID frame into an EddystoneUidPacket. The namespace
 * and instance are cut from the service data and hex-encoded, while the MAC address, RSSI and
 * timestamp are copied from the scan result.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.ParcelUuid

import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EddystoneUidPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

import java.util.UUID

@TargetApi(21)
class EddystoneUidParser : EstimoteScanResultParser<EddystoneUidPacket> {
    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))

    /**
     * The UID frame is frame type and TX power, then a 10-byte namespace and a 6-byte instance.
     */
    override fun parse(result: EstimoteScanResult): EddystoneUidPacket {
        // The record must carry service data under this UUID that is at least 18 bytes long, or
        // copyOfRange fails. The 10-byte namespace becomes 20 hex characters and the 6-byte
        // instance becomes 12.
        val frame = result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)
        return EddystoneUidPacket(
            namespace = frame.copyOfRange(2, 12).toHex(),
            instance = frame.copyOfRange(12, 18).toHex(),
            macAddress = EstimoteMacAddress(result.device.address),
            rssi = result.rssi,
            timestamp = result.timestampNanosSinceBoot)
    }

}
