/*
 * Decodes an ultra-wideband service-data frame into an EstimoteUwbPacket holding the sender's id,
 * distance estimates to up to three devices and a ranging flag. parse wraps the service data once
 * and passes the buffer to each getter. The id and distance readers set the buffer position and
 * then read relatively, while the ranging flag reads by absolute index.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteUwbPacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Parser of [EstimoteUwbPacket].
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteUwbParser : EstimoteScanResultParser<EstimoteUwbPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805F9B34FB"))

    /**
     * Each distance record is 5 bytes long: 3 bytes of device id followed by 2 bytes of distance,
     * with the first record starting at byte 4.
     */
    private val DISTANCE_ESTIMATE_LENGTH = 5

    private val DISTANCE_ESTIMATE_OFFSET = 4

    override fun parse(result: EstimoteScanResult): EstimoteUwbPacket {
        // Needs at least 20 bytes of service data, since index 19 is the last one read.
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteUwbPacket(
            getDeviceId(buffer),
            getDistanceEstimatesMap(buffer),
            getRangingInProgress(buffer),
            EstimoteMacAddress(result.device.address),
            result.rssi,
            result.timestampNanosSinceBoot
        )
    }

    /**
     * Bytes 1 through 3 of the frame, converted through toHex.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val result = ByteArray(3)
        buffer.position(1)
        buffer.get(result, 0, 3)
        return result.toHex()
    }

    /**
     * Reads records at offsets 4, 9 and 14. A repeated device id replaces the earlier entry, so
     * the map can hold fewer than three keys.
     */
    private fun getDistanceEstimatesMap(buffer: ByteBuffer): Map<String, Float> {
        return hashMapOf<String, Float>().apply {
            for (i in 0..2) {
                val deviceIdBytes = ByteArray(3)
                buffer.position(DISTANCE_ESTIMATE_OFFSET + DISTANCE_ESTIMATE_LENGTH * i)
                buffer.get(deviceIdBytes, 0, 3)
                val deviceId = deviceIdBytes.toHex()

                val distanceEstimateBytes = ByteArray(2)
                buffer.get(distanceEstimateBytes, 0, 2)

                put(deviceId, getDistanceEstimate(distanceEstimateBytes))
            }
        }
    }

    /**
     * Reverses the two bytes, so they are read little-endian through their hex text, then divides
     * by 256; bytes 0x80 and 0x02 become 0x0280 = 640, giving 2.5.
     */
    private fun getDistanceEstimate(bytes: ByteArray): Float {
        return bytes.reversedArray().toHex().toLong(16) / 256f
    }

    /**
     * Only bit 0 of byte 19 decides the flag; the other bits are ignored.
     */
    private fun getRangingInProgress(buffer: ByteBuffer): Boolean {
        val config = buffer.get(19).toInt() and 0x01
        return config > 0
    }

}
