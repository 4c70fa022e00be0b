/*
 * Turns a scan result into a rescue packet from the service data under a Bluetooth service UUID:
 * the device's own 4-byte id, a neighbour's 4-byte id and a status flag. The id readers set the
 * position before a relative bulk get, and the flag uses an absolute get. Because of this, the
 * order of calls in parse does not matter.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteRescuePacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Transforming ScanResult into EstimoteRescuePacket
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteRescueParser : EstimoteScanResultParser<EstimoteRescuePacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult) =
            with(ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))) {
                EstimoteRescuePacket(getOwnId(this),
                        getNeighbourDeviceId(this),
                        getNeighbourUpToDateStatus(this),
                        EstimoteMacAddress(result.device.address),
                        result.rssi,
                        result.timestampNanosSinceBoot)
            }

    /**
     * Bytes 1 to 4, hex-encoded; the neighbour id follows at bytes 5 to 8.
     */
    private fun getOwnId(buffer: ByteBuffer): String =
            ByteArray(4)
                    .apply { buffer.position(1).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    private fun getNeighbourDeviceId(buffer: ByteBuffer): String =
            ByteArray(4)
                    .apply { buffer.position(5).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    /**
     * Byte 9 is compared as a signed Byte, so 1 to 127 give true, while 0 and 0x80 to 0xFF give
     * false.
     */
    private fun getNeighbourUpToDateStatus(buffer: ByteBuffer): Boolean =
            buffer.get(9) > 0
}
