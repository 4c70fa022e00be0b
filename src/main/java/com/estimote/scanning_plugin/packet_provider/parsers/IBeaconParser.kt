/*
 * Builds a BeaconPacket from the manufacturer-specific data stored under the Apple company id in a
 * scan result. Fixed ranges of that data give the 16-byte UUID, major and minor, and its last byte
 * gives the transmit power. The device address, RSSI and timestamp come straight from the scan
 * result.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import com.estimote.scanning_plugin.common.toUnsignedInt
import com.estimote.scanning_plugin.packet_provider.BeaconPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Parser of [BeaconPacket].
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class IBeaconParser : EstimoteScanResultParser<BeaconPacket> {

    private val APPLE_MANUFACTURER_ID = 76

    override fun parse(result: EstimoteScanResult): BeaconPacket {
        // Bytes 0-1 are skipped. Data shorter than 22 bytes makes copyOfRange throw, and absent
        // data fails on the first access.
        val manufacturerData = result.scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)
        val uuidBytes = manufacturerData.copyOfRange(2, 18)
        val majorBytes = manufacturerData.copyOfRange(18, 20)
        val minorBytes = manufacturerData.copyOfRange(20, 22)
        // Kept signed, so a byte of 0xC5 becomes -59 when converted to Int.
        val txPower = manufacturerData[manufacturerData.size - 1]

        val buffer = ByteBuffer.wrap(uuidBytes)
        // ByteBuffer is big-endian by default, so the first eight bytes form the most significant
        // half of the UUID.
        val uuid = UUID(buffer.long, buffer.long)
        // Big-endian unsigned 16-bit values from 0 to 65535; bytes 0x01 and 0x02 give 258.
        val major = majorBytes[0].toUnsignedInt() * 256 + majorBytes[1].toUnsignedInt()
        val minor = minorBytes[0].toUnsignedInt() * 256 + minorBytes[1].toUnsignedInt()

        return BeaconPacket(
            uuid,
            major,
            minor,
            EstimoteMacAddress(result.device.address),
            txPower.toInt(),
            result.rssi,
            result.timestampNanosSinceBoot
        )
    }

}
