/*
 * Turns a scan result into a mesh packet from the service data under a Bluetooth service UUID,
 * reading two hex identifiers, two little-endian integers and two dotted version strings at fixed
 * offsets. Each reader calls position before its relative bulk get, so no reader depends on where
 * the previous one left the buffer. The address, RSSI and timestamp come straight from the scan
 * result.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteMeshPacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Transforming ScanResult into EstimoteMeshPacket
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteMeshParser : EstimoteScanResultParser<EstimoteMeshPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult) =
            with(ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))) {
                EstimoteMeshPacket(getDeviceId(this),
                        getReportHash(this),
                        getMeshId(this),
                        getSettingsVersion(this),
                        getAppVersion(this),
                        getBootloaderVersion(this),
                        EstimoteMacAddress(result.device.address),
                        result.rssi,
                        result.timestampNanosSinceBoot)
            }

    /**
     * Bytes 1 to 4, hex-encoded.
     */
    private fun getDeviceId(buffer: ByteBuffer) =
            ByteArray(4)
                    .apply { buffer.position(1).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    /**
     * Bytes 5 to 8, right after the device id, hex-encoded the same way.
     */
    private fun getReportHash(buffer: ByteBuffer) =
            ByteArray(4)
                    .apply { buffer.position(5).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    /**
     * Bytes 9 to 12 decoded little-endian, so 01 00 00 00 gives 1.
     */
    private fun getMeshId(buffer: ByteBuffer) =
            ByteArray(4)
                    .apply { buffer.position(9).also { buffer.get(this, 0, size) } }
                    .let {
                        ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).int
                    }

    /**
     * Same 4-byte little-endian decoding as the mesh id, on bytes 13 to 16.
     */
    private fun getSettingsVersion(buffer: ByteBuffer) =
            ByteArray(4)
                    .apply { buffer.position(13).also { buffer.get(this, 0, size) } }
                    .let {
                        ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).int
                    }

    /**
     * Reads bytes 17 and 18 and builds major.minor.patch from nibbles: the low nibble of byte 18,
     * then the high and low nibbles of byte 17; 0x25 and 0x04 give 4.2.5.
     */
    private fun getAppVersion(buffer: ByteBuffer) =
            ByteArray(2).run {
                buffer.position(17).also { buffer.get(this, 0, size) }

                val sb = StringBuilder()
                sb.append(toVersionOctet(this[1]))
                sb.append(".")
                // The shift on the sign-extended Int carries sign bits into the top, but the Int
                // overload masks to four bits, so 0xA5 still gives 10.
                sb.append(toVersionOctet(this[0].toInt() shr 4)) // Taking higher half of the byte
                sb.append(".")
                sb.append(toVersionOctet(this[0])) // Takes bitwise AND with a lower half of the byte

                sb.toString()
            }

    /**
     * Reads bytes 18 and 19, so byte 18 is shared with the app version. The first two parts are
     * the high and low nibbles of byte 19, and the last is the high nibble of byte 18; 0x30 and
     * 0x12 give 1.2.3.
     */
    private fun getBootloaderVersion(buffer: ByteBuffer) =
            ByteArray(2).run {
                buffer.position(18).also { buffer.get(this, 0, size) }

                val sb = StringBuilder()
                sb.append(toVersionOctet(this[1].toInt() shr 4)) // Taking higher half of the byte
                sb.append(".")
                sb.append(toVersionOctet(this[1]))
                sb.append(".")
                sb.append(toVersionOctet(this[0].toInt() shr 4)) // Taking higher half of the byte

                sb.toString()
            }

    /**
     * Both overloads return a value from 0 to 15 as decimal text; the Byte form serves where no
     * shift is needed.
     */
    private fun toVersionOctet (value: Byte) = (value.toInt().and(0x0F)).toByte().toString() // Bitwise AND with lower half of the byte

    private fun toVersionOctet (value: Int) = (value.and(0x0F)).toString() // Bitwise AND with lower half of the byte
}
