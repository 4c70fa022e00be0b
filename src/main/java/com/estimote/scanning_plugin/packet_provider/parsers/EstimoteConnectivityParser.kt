/*
 * Decodes a connectivity advertisement from two parts of the scan record. Service data under one
 * UUID carries the protocol version, device id, device family and firmware versions;
 * manufacturer-specific data carries three flag bits. The protocol version in the first service
 * byte picks the layout. Versions 0 and 1 hold the application and bootloader versions at bytes 17
 * to 19 and infer the device type from them. Later versions hold a family code at byte 17 and
 * report both versions as 0.0.0. Every service-data getter sets an absolute position before
 * reading, so getters can run in any order and repeatedly.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.ParcelUuid

import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(21)
class EstimoteConnectivityParser : EstimoteScanResultParser<EstimoteConnectivityPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    private val ESTIMOTE_MANUFACTURER_ID = 0x015D
    /**
     * Used when manufacturer data is absent, so the flag reads at index 1 still find a byte and
     * all three flags come out false.
     */
    private val emptyManufacturerDataBytes = ByteArray(6) { 0x00 }

    override fun parse(result: EstimoteScanResult): EstimoteConnectivityPacket {
        // Reads reach index 19 for protocol versions 0 and 1 and index 17 otherwise. A shorter
        // service data array makes the bulk get throw BufferUnderflowException.
        val serviceDataBuffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        val manufacturerDataBuffer = ByteBuffer.wrap(
            result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID)
                ?: emptyManufacturerDataBytes
        )
        val buffers = serviceDataBuffer to manufacturerDataBuffer


        // Example: a first service byte of 0x21 gives version 2, which takes the device-family
        // branch.
        return when (getProtocolVersion(buffers)) {
            0, 1 -> {
                EstimoteConnectivityPacket(
                    getDeviceId(buffers),
                    getDeviceType(buffers, getProtocolVersion(buffers)),
                    getBootloaderVersion(buffers),
                    getApplicationVersion(buffers),
                    getShakeToConnect(buffers),
                    getButtonPressed(buffers),
                    getNearToConnect(buffers),
                    EstimoteMacAddress(result.device.address),
                    result.rssi,
                    result.timestampNanosSinceBoot
                )
            }
            else -> {
                EstimoteConnectivityPacket(
                    getDeviceId(buffers),
                    getDeviceType(buffers, getProtocolVersion(buffers)),
                    "0.0.0",
                    "0.0.0",
                    getShakeToConnect(buffers),
                    getButtonPressed(buffers),
                    getNearToConnect(buffers),
                    EstimoteMacAddress(result.device.address),
                    result.rssi,
                    result.timestampNanosSinceBoot
                )
            }
        }
    }

    private fun getProtocolVersion(buffers: Pair<ByteBuffer, ByteBuffer>): Int {
        val bytes = ByteArray(1)
        (buffers.first as Buffer).position(0)
        buffers.first.get(bytes, 0, bytes.size)
        // Keeps the high nibble, e.g. 0x1A gives 1.
        return (bytes[0].toInt() and 0xF0) shr 4
    }

    /**
     * Hex string of the sixteen bytes at indices 1 to 16.
     */
    private fun getDeviceId(buffers: Pair<ByteBuffer, ByteBuffer>): String {
        val bytes = ByteArray(16)
        (buffers.first as Buffer).position(1)
        buffers.first.get(bytes, 0, bytes.size)
        return bytes.toHex()
    }

    private fun getDeviceType(buffers: Pair<ByteBuffer, ByteBuffer>, protocolVersion: Int): DeviceType {
        return when (protocolVersion) {
            0, 1 -> getTypeFromIrregularCombination(buffers)
            else -> getTypeFromDeviceFamily(buffers)
        }
    }

    /**
     * Only protocol versions 0 and 1 reach here. Five listed application/bootloader pairs mean an
     * LTE beacon; every other pair means a location beacon.
     */
    private fun getTypeFromIrregularCombination(buffers: Pair<ByteBuffer, ByteBuffer>): DeviceType {
        if (getApplicationVersion(buffers) == "15.15.15" && getBootloaderVersion(buffers) == "15.15.15") {
            return DeviceType.LTE_BEACON
        } else if (getApplicationVersion(buffers) == "0.0.0" && getBootloaderVersion(buffers) == "0.1.11") {
            return DeviceType.LTE_BEACON
        } else if (getApplicationVersion(buffers) == "0.0.12" && getBootloaderVersion(buffers) == "0.0.1") {
            return DeviceType.LTE_BEACON
        } else if (getApplicationVersion(buffers) == "0.0.13" && getBootloaderVersion(buffers) == "0.0.1") {
            return DeviceType.LTE_BEACON
        } else if (getApplicationVersion(buffers) == "0.0.15" && getBootloaderVersion(buffers) == "0.0.1") {
            return DeviceType.LTE_BEACON
        } else {
            return DeviceType.LOCATION_BEACON
        }
    }

    /**
     * Byte 17 is read as a family code from 0x00 to 0x07. Any other value, including bytes that
     * become negative ints, gives UNKNOWN.
     */
    private fun getTypeFromDeviceFamily(buffers: Pair<ByteBuffer, ByteBuffer>): DeviceType {
        val bytes = ByteArray(1)
        (buffers.first as Buffer).position(17)
        buffers.first.get(bytes, 0, bytes.size)
        return when (bytes[0].toInt()) {
            0x00 -> DeviceType.UNKNOWN
            0x01 -> DeviceType.PROXIMITY_TAG
            0x02 -> DeviceType.PROXIMITY_BEACON
            0x03 -> DeviceType.LOCATION_BEACON
            0x04 -> DeviceType.UWB_BEACON
            0x05 -> DeviceType.MIRROR
            0x06 -> DeviceType.LTE_BEACON
            0x07 -> DeviceType.NEARABLE
            else -> DeviceType.UNKNOWN
        }
    }

    private fun getBootloaderVersion(buffers: Pair<ByteBuffer, ByteBuffer>): String {
        val bytes = ByteArray(2)
        (buffers.first as Buffer).position(18)
        buffers.first.get(bytes, 0, bytes.size)
        // Major and minor are the high and low nibbles of byte 19, and patch is the high nibble of
        // byte 18. E.g. bytes 0xB0, 0x01 give 0.1.11, because masking after the shift drops the
        // sign bits.
        return "${toVersionOctet(bytes[1].toInt() shr 4)}.${toVersionOctet(bytes[1])}.${toVersionOctet(bytes[0].toInt() shr 4)}"
    }

    private fun getApplicationVersion(buffers: Pair<ByteBuffer, ByteBuffer>): String {
        val bytes = ByteArray(2)
        (buffers.first as Buffer).position(17)
        buffers.first.get(bytes, 0, bytes.size)
        // Major is the low nibble of byte 18, so byte 18 is shared with the bootloader patch.
        // Minor and patch are the high and low nibbles of byte 17, e.g. 0xFF, 0xFF gives 15.15.15.
        return "${toVersionOctet(bytes[1])}.${toVersionOctet(bytes[0].toInt() shr 4)}.${toVersionOctet(bytes[0])}"
    }

    private fun toVersionOctet(value: Int): String = (value and 0xF).toString()

    /**
     * Masking first keeps the value in 0 to 15, so converting back to Byte never changes it.
     */
    private fun toVersionOctet(value: Byte): String = (value.toInt() and 0xF).toByte().toString()

    /**
     * Flags are bits of manufacturer byte 1, read with an absolute get: bit 0 is shake, bit 1 near
     * and bit 2 button. So 0x05 sets shake and button but not near.
     */
    private fun getShakeToConnect(buffers: Pair<ByteBuffer, ByteBuffer>): Boolean {
        return (buffers.second.get(1).toInt() and 0x01).toByte() > 0
    }

    private fun getButtonPressed(buffers: Pair<ByteBuffer, ByteBuffer>): Boolean {
        return (buffers.second.get(1).toInt() and 0x04).toByte() > 0
    }

    private fun getNearToConnect(buffers: Pair<ByteBuffer, ByteBuffer>): Boolean {
        return (buffers.second.get(1).toInt() and 0x02).toByte() > 0
    }
}
