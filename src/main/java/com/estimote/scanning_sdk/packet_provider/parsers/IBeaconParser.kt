/*
 * Decodes Apple manufacturer-specific data from a scan result into an iBeacon packet with UUID,
 * major, minor and calibrated RSSI; the MAC address, RSSI and timestamp come straight from the
 * scan result.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import com.estimote.scanning_sdk.common.toUnsignedInt
import com.estimote.scanning_sdk.packet_provider.BeaconPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class IBeaconParser : EstimoteScanResultParser<BeaconPacket> {
    private val APPLE_MANUFACTURER_ID = 0x4C


    override fun parse(result: EstimoteScanResult): BeaconPacket {
        val beaconData = result.scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)

        // Bytes 0 and 1 are skipped; the UUID is bytes 2 to 17, major is bytes 18 and 19, and
        // minor is bytes 20 and 21.
        val uuidBytes = beaconData.copyOfRange(2, 18)
        val majorBytes = beaconData.copyOfRange(18, 20)
        val minorBytes = beaconData.copyOfRange(20, 22)

        val uuidBuffer = ByteBuffer.wrap(uuidBytes)
        // ByteBuffer reads big-endian by default, so the first eight bytes become the most
        // significant half of the UUID.
        val uuid = UUID(uuidBuffer.long, uuidBuffer.long)
        // Major and minor are unsigned big-endian 16-bit values; for example, bytes 0x01, 0x02
        // give 258.
        val major = majorBytes[0].toUnsignedInt() * 256 + majorBytes[1].toUnsignedInt()
        val minor = minorBytes[0].toUnsignedInt() * 256 + minorBytes[1].toUnsignedInt()

        // The last byte stays a signed Byte, so a value such as 0xC5 remains negative.
        val calibratedRSSI_0M = beaconData[beaconData.size - 1]

        return BeaconPacket(
                uuid = uuid,
                major = major,
                minor = minor,
                bleMacAddress = EstimoteMacAddress(result.device.address),
                beaconRssiAt0M = calibratedRSSI_0M,
                rssi = result.rssi,
                timestampNanosSinceBoot = result.timestampNanosSinceBoot
        )
    }
}
