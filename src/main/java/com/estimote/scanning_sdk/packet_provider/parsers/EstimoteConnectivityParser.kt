/*
 * Builds an EstimoteConnectivityPacket from two payloads of a scan result. The service data under
 * the Estimote UUID supplies the device ID and the version nibbles. The manufacturer data under ID
 * 0x015D supplies the shake and near flags. Both payloads are wrapped in ByteBuffers and handed to
 * the helpers as a Pair. Each helper that reads a range sets the first buffer's position itself,
 * so their order inside parse does not matter.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.ParcelUuid

import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser

import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.and

@TargetApi(21)
class EstimoteConnectivityParser : EstimoteScanResultParser<EstimoteConnectivityPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MANUFACTURER_ID = 0x015D // 349
    /**
     * Used when the record has no manufacturer data for this ID, so byte 1 reads as 0 and both
     * connect flags come out false.
     */
    private val emptyManufacturerDataBytes = byteArrayOf(0, 0, 0, 0, 0, 0)

    override fun parse(result: EstimoteScanResult): EstimoteConnectivityPacket {
        // The service data must be present and hold at least 20 bytes, because the bootloader read
        // reaches index 19. A shorter buffer makes the bulk get throw BufferUnderflowException.
        val deviceInfo = Pair(
            ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)),
            ByteBuffer.wrap(result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID)
                ?: emptyManufacturerDataBytes))

        return EstimoteConnectivityPacket(
            deviceId = getDeviceId(deviceInfo),
            deviceType = getDeviceType(deviceInfo),
            bootloaderVersion = getBootloaderVersion(deviceInfo),
            applicationVersion = getApplicationVersion(deviceInfo),
            shakeToConnect = getShakeToConnect(deviceInfo),
            nearToConnect = getNearToConnect(deviceInfo),
            macAddress = EstimoteMacAddress(result.device.address),
            rssi = result.rssi,
            nanos = result.timestampNanosSinceBoot)
    }

    private fun getDeviceId(deviceInfo: Pair<ByteBuffer, ByteBuffer>): String {
        val idArray = ByteArray(16)
        deviceInfo.first.position(1)
        deviceInfo.first.get(idArray, 0, 16)
        return idArray.toHex()
    }

    private fun getDeviceType(deviceInfo: Pair<ByteBuffer, ByteBuffer>): DeviceType {
        return DeviceType.LOCATION_BEACON
    }

    private fun getBootloaderVersion(deviceInfo: Pair<ByteBuffer, ByteBuffer>): String {
        val versionArray = ByteArray(2)
        deviceInfo.first.position(18)
        deviceInfo.first.get(versionArray, 0, 2)
        // Reads bytes 18 and 19. For example, 0x45, 0x67 gives 6 (high nibble of 0x67), 7 (low
        // nibble of 0x67) and 4 (high nibble of 0x45), so "6.7.4".
        return toVersionOctet((versionArray[1].toInt() shr 4)) + "." +
            toVersionOctet(versionArray[1]) + "." +
            toVersionOctet(versionArray[0].toInt() shr 4)
    }

    private fun getApplicationVersion(deviceInfo: Pair<ByteBuffer, ByteBuffer>): String {
        val versionArray = ByteArray(2)
        deviceInfo.first.position(17)
        deviceInfo.first.get(versionArray, 0, 2)
        // Reads bytes 17 and 18. For example, 0x23, 0x01 gives "1.2.3": the low nibble of the
        // second byte, then the high and low nibbles of the first.
        return toVersionOctet(versionArray[1]) + "." +
            toVersionOctet(versionArray[0].toInt() shr 4) + "." +
            toVersionOctet(versionArray[0])
    }

    private fun getShakeToConnect(deviceInfo: Pair<ByteBuffer, ByteBuffer>): Boolean {
        // In manufacturer byte 1, bit 0 is shake-to-connect and bit 1 is near-to-connect, so 0x03
        // sets both.
        return (deviceInfo.second.get(1).toInt() and 0b0001) > 0
    }

    private fun getNearToConnect(deviceInfo: Pair<ByteBuffer, ByteBuffer>): Boolean {
        return (deviceInfo.second.get(1).toInt() and 0b0010) > 0
    }

    /**
     * Both overloads keep only the low four bits, so a negative byte still yields its true high
     * nibble after the arithmetic shift. For example, 0xF3 becomes -13, shr 4 gives -1, and
     * masking gives 15.
     */
    private fun toVersionOctet(value: Byte) = (value and 0x0F.toByte()).toString()
    private fun toVersionOctet(value: Int) = (value and 0x0F).toString()

}
