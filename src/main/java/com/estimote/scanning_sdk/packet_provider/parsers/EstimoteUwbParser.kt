/*
 * Decodes the Estimote service data in a scan result into an ultra-wideband packet. The packet
 * holds a three-byte device id, a map from up to three other device ids to distance estimates, and
 * a ranging flag. getDeviceId and getDistanceEstimatesMap set the buffer position before every
 * relative read, and getRangingInProgress uses an absolute index, so the order of calls in parse
 * does not change what is read.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteUwbPacket
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.experimental.and

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteUwbParser : EstimoteScanResultParser<EstimoteUwbPacket> {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    /**
     * Each estimate record is five bytes: a three-byte id followed by a two-byte distance.
     */
    private val DISTANCE_ESTIMATE_LENGTH = 5
    private val DISTANCE_ESTIMATE_OFFSET = 4


    override fun parse(result: EstimoteScanResult): EstimoteUwbPacket {
        val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)
        val buffer = ByteBuffer.wrap(serviceData)

        return EstimoteUwbPacket(
                getDeviceId(buffer),
                getDistanceEstimatesMap(buffer),
                getRangingInProgress(buffer),
                EstimoteMacAddress(result.device.address),
                result.rssi,
                result.timestampNanosSinceBoot
        )
    }

    private fun getDeviceId(buffer: ByteBuffer): String {
        val deviceId = ByteArray(3)
        buffer.position(1)
        buffer.get(deviceId, 0, 3)

        return deviceId.toHex()
    }

    private fun getDistanceEstimatesMap(buffer: ByteBuffer): Map<String, Float> {
        val distanceEstimatesMap = HashMap<String, Float>()
        (0 until 3).forEach { i ->
            val deviceId = ByteArray(3)

            // Records start at positions 4, 9 and 14, so the loop covers bytes 4 through 18.
            val deviceIdStartPosition = DISTANCE_ESTIMATE_OFFSET + DISTANCE_ESTIMATE_LENGTH * i
            buffer.position(deviceIdStartPosition)
            buffer.get(deviceId, 0, 3)

            val deviceIdString = deviceId.toHex()
            val distanceEstimateBytes = ByteArray(2)
            buffer.get(distanceEstimateBytes, 0, 2)

            val distanceEstimate = getDistanceEstimate(distanceEstimateBytes)
            // A repeated id overwrites its earlier entry, so the map can hold fewer than three
            // entries.
            distanceEstimatesMap[deviceIdString] = distanceEstimate
        }
        return distanceEstimatesMap
    }

    // Little-endian 8.8 fixed-point value
    private fun getDistanceEstimate(distanceEstimate: ByteArray): Float {
        val distanceEstimateHex = distanceEstimate.reversedArray().toHex()
        // Reversing the bytes puts the hex in big-endian order, and parsing it as a Long keeps it
        // unsigned. Example: bytes 0x80, 0x01 become 0x0180 = 384, which gives 1.5.
        return distanceEstimateHex.toLong(16) / 256F
    }

    private fun getRangingInProgress(buffer: ByteBuffer): Boolean {
        // Only the lowest bit of byte 19 carries the flag.
        val rangingInProgress = (buffer.get(19) and 0x01.toByte()) > 0
        return rangingInProgress
    }
}
