/*
 * Turns a scan result into a location packet by wrapping the service data stored under one
 * Bluetooth service UUID and reading fixed offsets from it. The scan result supplies the address,
 * RSSI and timestamp. Only the device id reader moves the buffer position, and it sets that
 * position itself, so the argument order in parse does not matter.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteLocationPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Parses v1 location packets.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteLocationV1Parser : EstimoteScanResultParser<EstimoteLocationPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult) =
            with(ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))) {
                EstimoteLocationPacket(
                        getDeviceId(this),
                        getChannel(this),
                        getProtocolVersion(this),
                        getMeasuredPower(this),
                        EstimoteMacAddress(result.device.address),
                        result.rssi,
                        result.timestampNanosSinceBoot)
            }

    /**
     * Copies bytes 1 to 16 and hex-encodes them; a buffer shorter than 17 bytes makes the bulk get
     * throw BufferUnderflowException.
     */
    private fun getDeviceId(buffer: ByteBuffer): String =
            ByteArray(16)
                    .apply { buffer.position(1).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    /**
     * Only the low two bits of byte 18 are kept, so decodeChannelValue gets 0 to 3 here; 0x06
     * gives 2 and then 38.
     */
    private fun getChannel(buffer: ByteBuffer): Int =
            decodeChannelValue((buffer.get(18).toInt()) and 3)

    /**
     * Read as a signed byte, so 0xC5 gives -59.
     */
    private fun getMeasuredPower(buffer: ByteBuffer): Int =
            buffer.get(17).toInt()

    /**
     * and and shr are infix calls applied left to right, so this is the high nibble of byte 0:
     * 0x31 gives 3.
     */
    private fun getProtocolVersion(buffer: ByteBuffer): Int =
            (buffer.get(0).toInt() and 0xF0 shr 4)

    /**
     * Maps 0 to 0 and 1 to 3 onto 37 to 39; any other value throws IllegalArgumentException.
     */
    private fun decodeChannelValue(value: Int): Int {
        when (value) {
            0 -> return 0
            1 -> return 37
            2 -> return 38
            3 -> return 39
            else -> throw IllegalArgumentException("Wrong estimote location channel value: $value")
        }
    }
}
