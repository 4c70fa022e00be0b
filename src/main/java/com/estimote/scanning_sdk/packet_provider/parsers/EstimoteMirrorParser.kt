/*
 * Decodes the service data of a scan result into a mirror packet. The packet holds a hex device
 * id, a protocol version, a signed measured power and an access-control flag, plus the MAC
 * address, RSSI and timestamp from the scan result. All fields come from fixed offsets in one
 * wrapped buffer, so the data must reach at least byte 18.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteMirrorPacket
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteMirrorParser : EstimoteScanResultParser<EstimoteMirrorPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteMirrorPacket {
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))

        val deviceId = getDeviceId(buffer)
        val macAddress = EstimoteMacAddress(result.device.address)
        val protocolVersion = getProtocolVersion(buffer)
        val measuredPower = getMeasuredPower(buffer)
        val rssi = result.rssi
        val accessControl = getAccessControl(buffer)
        val timestampNanosSinceBoot = result.timestampNanosSinceBoot

        return (EstimoteMirrorPacket(deviceId,
                macAddress,
                protocolVersion,
                measuredPower,
                rssi,
                accessControl,
                timestampNanosSinceBoot))
    }

    private fun getAccessControl(buffer: ByteBuffer): Boolean {
        // Reads bit 7 of byte 18. toInt sign-extends the byte, but the 0x80 mask keeps only that
        // bit, so 0x81 gives true.
        return buffer.get(18).toInt().and(0x80) > 0
    }

    /**
     * Returns bytes 1 to 16 as hex. This moves the buffer position, which the absolute reads in
     * the other getters ignore.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val deviceId = ByteArray(16)
        buffer.position(1)
        buffer.get(deviceId, 0, 16)
        return deviceId.toHex()
    }

    private fun getMeasuredPower(buffer: ByteBuffer): Int {
        // Reads byte 17 as a signed value, so 0xC4 gives -60.
        return buffer.get(17).toInt()
    }

    private fun getProtocolVersion(buffer: ByteBuffer): Int {
        // Takes the high nibble of byte 0, so 0x23 gives 2.
        return buffer.get(0).toInt().and(0xF0).shr(4)
    }
}
