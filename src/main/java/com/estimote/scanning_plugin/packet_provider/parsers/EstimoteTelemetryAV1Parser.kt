/*
 * Turns one scan result's Estimote service data into a telemetry frame A packet. parse wraps the
 * service data in a ByteBuffer and passes it to one small reader per field. Each reader uses fixed
 * offsets, most of them absolute gets, so the calls can run in any order. Only the short
 * identifier read moves the buffer position. Byte 15 is shared: its low two bits give the motion
 * state and its top four bits give the GPIO pins. This layout has no pressure field, so every
 * packet gets -1.0 there.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.common.toUnsignedInt
import com.estimote.scanning_plugin.packet_provider.EstimoteAcceleration
import com.estimote.scanning_plugin.packet_provider.EstimoteGpio
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteMotionDuration
import com.estimote.scanning_plugin.packet_provider.EstimoteTelemetryFrameAPacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.experimental.and

/**
 * The class holds only constants, and parse wraps a new buffer on each call, so one instance can
 * parse any number of results.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryAV1Parser : EstimoteScanResultParser<EstimoteTelemetryFrameAPacket> {

    /**
     * Key for getServiceData: the 16-bit FE9A service placed on the Bluetooth base UUID.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    /**
     * Fills the packet's pressure slot, because this parser reads no pressure bytes.
     */
    private val DEFAULT_PRESSURE_VALUE = -1.0

    override fun parse(result: EstimoteScanResult): EstimoteTelemetryFrameAPacket {
        // The readers below index up to byte 15, so service data shorter than 16 bytes makes the
        // buffer reads throw.
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteTelemetryFrameAPacket(
            EstimoteMacAddress(result.device.address),
            result.rssi,
            result.timestampNanosSinceBoot,
            getShortIdentifier(buffer),
            getAcceleration(buffer),
            getMotionState(buffer),
            getCurrentMotionDuration(buffer),
            getPreviousMotionDuration(buffer),
            getGPIO(buffer),
            DEFAULT_PRESSURE_VALUE
        )
    }

    // reads short id, 8 bytes, starting at offset 1
    private fun getShortIdentifier(buffer: ByteBuffer): String {
        val shortIdBytes = ByteArray(8)
        // The relative read starts here and leaves the position at 9. The other readers use
        // absolute indexes and ignore the position.
        buffer.position(1)
        buffer.get(shortIdBytes, 0, 8)
        return shortIdBytes.toHex()
    }

    // reads elements of acceleration, each value at the specified offset
    private fun getAcceleration(buffer: ByteBuffer): EstimoteAcceleration {
        // The bytes are signed, so each axis runs from about -2.016 (byte -128) to 2.0 (byte 127).
        // For example, byte 64 gives 1.008.
        return EstimoteAcceleration(
            buffer.get(10) * 2.0 / 127,
            buffer.get(11) * 2.0 / 127,
            buffer.get(12) * 2.0 / 127
        )
    }

    private fun getMotionState(buffer: ByteBuffer): Boolean {
        // True only when the low two bits are exactly 01: 0x11 gives true, 0x03 gives false.
        return buffer[15].toInt() and 3 == 1
    }

    // lower 6 bits are the count of time spent in motion or stillness,
    // the upper 2 bits are the time unit
    private fun getMotionDuration(offsetByte: Byte): EstimoteMotionDuration {
        // Example byte 0xE5: the count is 0x25 = 37 and the unit bits are 3, so the unit is DAYS,
        // and because 37 > 31 the result becomes 259 days.
        val count = ((offsetByte and 63).toUnsignedInt())
        val unit = transformToTimeUnit((offsetByte and 192.toByte()).toUnsignedInt() shr 6)
        val recalculatedCount = recalculateIfCountedInWeeks(count, unit)
        return EstimoteMotionDuration(recalculatedCount, unit)
    }

    private fun getPreviousMotionDuration(buffer: ByteBuffer): EstimoteMotionDuration {
        // Byte 13 holds the previous duration and byte 14 the current one. Both use the same bit
        // layout.
        return getMotionDuration(buffer[13])
    }

    private fun getCurrentMotionDuration(buffer: ByteBuffer): EstimoteMotionDuration {
        return getMotionDuration(buffer[14])
    }

    private fun getGPIO(buffer: ByteBuffer): EstimoteGpio {
        // Each pin is one bit of byte 15, bits 4 to 7. For example, 0x50 sets gpio0 and gpio2 and
        // clears the other two.
        val gpio0 = ((buffer[15] and 16.toByte()).toUnsignedInt() shr 4) == 1
        val gpio1 = ((buffer[15] and 32.toByte()).toUnsignedInt() shr 5) == 1
        val gpio2 = ((buffer[15] and 64.toByte()).toUnsignedInt() shr 6) == 1
        val gpio3 = ((buffer[15] and 128.toByte()).toUnsignedInt() shr 7) == 1
        return EstimoteGpio(gpio0, gpio1, gpio2, gpio3)
    }

    // telemetry packet stores time unit in 2bit format, which means time unit can have only 4 different values
    private fun transformToTimeUnit(timeUnitValue: Int): TimeUnit {
        // The else branch runs only for values outside 0-3, and getMotionDuration cannot produce
        // those because it keeps just two bits.
        return when (timeUnitValue) {
            0 -> TimeUnit.SECONDS
            1 -> TimeUnit.MINUTES
            2 -> TimeUnit.HOURS
            3 -> TimeUnit.DAYS
            else -> TimeUnit.MILLISECONDS
        }
    }

    // a count of days above 31 is counted in weeks, so it is converted back to days
    private fun recalculateIfCountedInWeeks(timeUnitCount: Int, timeUnit: TimeUnit): Int {
        // Only DAYS counts above 31 are multiplied: 32 days becomes 224, while a count of 32
        // minutes stays 32. The unit stays DAYS after the change.
        return if (timeUnit == TimeUnit.DAYS && timeUnitCount > 31) timeUnitCount * 7 else timeUnitCount
    }
}
