/*
 * Decodes Estimote Location service data into an EstimoteLocationPacket. The payload is wrapped
 * once in a ByteBuffer. The device ID helper moves the position for a 16-byte bulk read from byte
 * 1, while the other helpers use absolute gets on bytes 0, 17 and 18, so their order does not
 * matter. The scan result adds the timestamp, MAC address and RSSI.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.ParcelUuid

import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteLocationPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser

import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(21)
class EstimoteLocationV1Parser : EstimoteScanResultParser<EstimoteLocationPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteLocationPacket {
        val packet = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteLocationPacket(
            deviceId = getDeviceId(packet),
            channel = getChannel(packet),
            version = getProtocolVersion(packet),
            power = getMeasuredPower(packet),
            nanos = result.timestampNanosSinceBoot,
            macAddress = EstimoteMacAddress(result.device.address),
            rssi = result.rssi)
    }

    private fun getDeviceId(packet: ByteBuffer): String {
        val idArray = ByteArray(16)
        packet.position(1)
        packet.get(idArray, 0, 16)
        return idArray.toHex()
    }

    private fun getChannel(packet: ByteBuffer): Int {
        return decodeChannelValue(packet.get(18).toInt() and 0b0011)
    }

    private fun getMeasuredPower(packet: ByteBuffer): Int {
        // Read as a signed byte, so 0xC4 yields -60.
        return packet.get(17).toInt()
    }

    private fun getProtocolVersion(packet: ByteBuffer): Int {
        // For example, byte 0 of 0x12 masks to 0x10 and shifts to 1.
        return (packet.get(0).toInt() and 0xF0) shr 4
    }

    /**
     * getChannel's two-bit mask keeps the input within 0..3. It maps 0 to 0 and 1, 2, 3 to 37, 38,
     * 39, and the exception covers any other value.
     */
    private fun decodeChannelValue(channelByteValue: Int): Int = when (channelByteValue) {
        0 -> 0
        1 -> 37
        2 -> 38
        3 -> 39
        else -> throw IllegalArgumentException("Wrong estimote location channel value: $channelByteValue")
    }

}
