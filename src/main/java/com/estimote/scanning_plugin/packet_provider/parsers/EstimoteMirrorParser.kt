/*
 * Turns a scan result into a mirror packet from the service data under a Bluetooth service UUID.
 * It reads the device id, protocol version and measured power at the same offsets as the location
 * parser, plus an access-control flag from byte 18. The readers use absolute gets or set the
 * position first, so they can run in any order.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteMirrorPacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteMirrorParser : EstimoteScanResultParser<EstimoteMirrorPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult) =
            with(ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))) {
                EstimoteMirrorPacket(
                        getDeviceId(this),
                        EstimoteMacAddress(result.device.address),
                        getProtocolVersion(this),
                        getMeasuredPower(this),
                        result.rssi,
                        getAccessControl(this),
                        result.timestampNanosSinceBoot)
            }

    /**
     * Bit 7 of byte 18: sign extension does not matter after masking with 0x80, so 0x80 to 0xFF
     * give true and 0x00 to 0x7F give false.
     */
    private fun getAccessControl(buffer: ByteBuffer): Boolean =
            ((buffer.get(18)).toInt() and 0x80) > 0

    /**
     * Bytes 1 to 16, hex-encoded.
     */
    private fun getDeviceId(buffer: ByteBuffer): String =
            ByteArray(16)
                    .apply { buffer.position(1).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    private fun getMeasuredPower(buffer: ByteBuffer): Int =
            buffer.get(17).toInt()

    private fun getProtocolVersion(buffer: ByteBuffer): Int =
            (buffer.get(0).toInt() and 0xF0 shr 4)
}
