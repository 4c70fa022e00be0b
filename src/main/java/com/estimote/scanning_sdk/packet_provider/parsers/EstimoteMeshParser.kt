/*
 * Decodes Estimote mesh service data into an EstimoteMeshPacket. The payload is wrapped once in a
 * ByteBuffer, and each helper sets the position to its own offset before a bulk get. Because of
 * this, the shared position carries nothing between calls and their order in parse is free. The
 * fields sit back to back: ID at 1, report hash at 5, mesh ID at 9, settings version at 13, and
 * versions from 17 to 19. The payload therefore needs at least 20 bytes.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.ParcelUuid

import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteMeshPacket
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.experimental.and

@TargetApi(21)
class EstimoteMeshParser : EstimoteScanResultParser<EstimoteMeshPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteMeshPacket {
        val packet = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteMeshPacket(
            deviceId = getDeviceId(packet),
            reportHash = getReportHash(packet),
            meshId = getMeshId(packet),
            appVersion = getAppVersion(packet),
            bootloaderVersion = getBootloaderVersion(packet),
            settingsVersion = getSettingsVersion(packet),
            macAddress = EstimoteMacAddress(result.device.address),
            rssi = result.rssi,
            nanos = result.timestampNanosSinceBoot)
    }

    private fun getDeviceId(packet: ByteBuffer): String {
        val deviceIdArray = ByteArray(4)
        packet.position(1)
        packet.get(deviceIdArray, 0, 4)
        return deviceIdArray.toHex()
    }

    private fun getReportHash(packet: ByteBuffer): String {
        val hashArray = ByteArray(4)
        packet.position(5)
        packet.get(hashArray, 0, 4)
        return hashArray.toHex()
    }

    /**
     * Bytes 9 to 12 are read least significant first, so 01 00 00 00 gives 1. A set top bit in
     * byte 12 gives a negative Int.
     */
    private fun getMeshId(packet: ByteBuffer): Int {
        val meshIdArray = ByteArray(4)
        packet.position(9)
        packet.get(meshIdArray, 0, 4)
        val meshIdBuffer = ByteBuffer.wrap(meshIdArray).order(ByteOrder.LITTLE_ENDIAN)
        return meshIdBuffer.getInt()
    }

    private fun getSettingsVersion(packet: ByteBuffer): Int {
        val versionArray = ByteArray(4)
        packet.position(13)
        packet.get(versionArray, 0, 4)
        // Same little-endian read as the mesh ID, over bytes 13 to 16.
        val meshIdBuffer = ByteBuffer.wrap(versionArray).order(ByteOrder.LITTLE_ENDIAN)
        return meshIdBuffer.getInt()
    }

    private fun getAppVersion(packet: ByteBuffer): String {
        val versionArray = ByteArray(2)
        packet.position(17)
        packet.get(versionArray, 0, 2)
        // For example, bytes 17 and 18 of 0x23, 0x01 give "1.2.3".
        return toVersionOctet(versionArray[1]) + "." +
            toVersionOctet(versionArray[0].toInt() shr 4) + "." +
            toVersionOctet(versionArray[0])
    }

    private fun getBootloaderVersion(packet: ByteBuffer): String {
        val versionArray = ByteArray(2)
        packet.position(18)
        packet.get(versionArray, 0, 2)
        // For example, bytes 18 and 19 of 0x45, 0x67 give "6.7.4": the high and low nibbles of the
        // second byte, then the high nibble of the first.
        return toVersionOctet((versionArray[1].toInt() shr 4)) + "." +
            toVersionOctet(versionArray[1]) + "." +
            toVersionOctet(versionArray[0].toInt() shr 4)
    }

    /**
     * Masking to the low nibble after the shift keeps negative bytes right. For example, 0xF3
     * becomes -13, shr 4 gives -1, and masking gives 15.
     */
    private fun toVersionOctet(value: Byte) = (value and 0x0F.toByte()).toString()
    private fun toVersionOctet(value: Int) = (value and 0x0F).toString()

}
