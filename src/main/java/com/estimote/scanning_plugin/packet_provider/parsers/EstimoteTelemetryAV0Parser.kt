/*
 * Decodes the service data of a scan result into a telemetry frame A packet. parse wraps the
 * service data in one buffer and passes it to private getters, each of which reads fixed offsets.
 * The MAC address, RSSI and timestamp come from the scan result itself, and pressure is never
 * read. Byte 15 is shared: its low two bits give the motion state and its high four bits the GPIO
 * pins.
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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryAV0Parser : EstimoteScanResultParser<EstimoteTelemetryFrameAPacket> {
    /**
     * Key used to pull the service data out of the scan record; every offset below counts from the
     * first byte of that data.
     */
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))
    /**
     * Put into every packet's pressure field, because parse reads no pressure byte.
     */
    private val DEFAULT_PRESSURE_VALUE = -1.0

    override fun parse(result: EstimoteScanResult): EstimoteTelemetryFrameAPacket {
        // ByteBuffer.wrap reads the array in place. The getters read up to index 15, so shorter
        // data makes them throw.
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteTelemetryFrameAPacket(macAddress = EstimoteMacAddress(result.device.address),
                rssi = result.rssi,
                timestamp = result.timestampNanosSinceBoot,
                shortId = getShortIdentifier(buffer),
                acceleration = getAcceleration(buffer),
                motionState = getMotionState(buffer),
                currentMotionDuration = getCurrentMotionDuration(buffer),
                previousMotionDuration = getPreviousMotionDuration(buffer),
                gpio = getGPIO(buffer),
                pressure = DEFAULT_PRESSURE_VALUE)
    }

    /**
     * Returns bytes 1 to 8 as hex. This moves the buffer position, but every other getter reads at
     * absolute indexes, so the order of calls in parse does not change any result.
     */
    private fun getShortIdentifier(buffer: ByteBuffer): String {
        val shortId = ByteArray(8)
        buffer.position(1)
        buffer.get(shortId, 0, 8)
        return shortId.toHex()
    }

    /**
     * Each axis is a signed byte scaled so that 127 maps to 2.0. For example, raw -64 gives
     * -128/127, about -1.008.
     */
    private fun getAcceleration(buffer: ByteBuffer): EstimoteAcceleration {
        val accelX = buffer.get(10).toDouble() * 2 / 127.0
        val accelY = buffer.get(11).toDouble() * 2 / 127.0
        val accelZ = buffer.get(12).toDouble() * 2 / 127.0
        return EstimoteAcceleration(xAxis = accelX, yAxis = accelY, zAxis = accelZ)
    }

    /**
     * True only when the low two bits of byte 15 equal 1, so 0x01 and 0xF1 give true and 0x03
     * gives false.
     */
    private fun getMotionState(buffer: ByteBuffer): Boolean {
        return (buffer.get(15).and(0x03)).compareTo(1) == 0
    }

    /**
     * The low six bits are the count, 0 to 63, and the top two bits pick the unit. For example,
     * 0x85 gives count 5 in HOURS, and 0xE8 gives count 40 in DAYS, which
     * recalculateIfCountedInWeeks turns into 280.
     */
    private fun getMotionDuration(byte: Byte): EstimoteMotionDuration {
        val countByte = byte.toUnsignedInt()
        val countBits = countByte.and(0x3F)
        val timeUnit = byte.and(0xC0.toByte()).toUnsignedInt().shr(6).transformToTimeUnit()
        val count = countBits.recalculateIfCountedInWeeks(timeUnit)
        return EstimoteMotionDuration(count, timeUnit)
    }

    private fun getPreviousMotionDuration(buffer: ByteBuffer): EstimoteMotionDuration {
        // Byte 13 holds the previous duration and byte 14 the current one, both in the format
        // getMotionDuration decodes.
        return getMotionDuration(buffer[13])
    }

    private fun getCurrentMotionDuration(buffer: ByteBuffer): EstimoteMotionDuration {
        return getMotionDuration(buffer[14])
    }


    /**
     * Reads bits 4, 5, 6 and 7 of byte 15 as pins 0 to 3 of the result. For example, 0x30 sets
     * only pin0 and pin1.
     */
    private fun getGPIO(buffer: ByteBuffer): EstimoteGpio {
        val gpio2 = buffer.get(15).and(0x10).toUnsignedInt().shr(4) == 1
        val gpio3 = buffer.get(15).and(0x20).toUnsignedInt().shr(5) == 1
        val gpio4 = buffer.get(15).and(0x40).toUnsignedInt().shr(6) == 1
        val gpio5 = buffer.get(15).and(0x80.toByte()).toUnsignedInt().shr(7) == 1

        return EstimoteGpio(pin0 = gpio2,
                pin1 = gpio3,
                pin2 = gpio4,
                pin3 = gpio5)
    }

    /**
     * Maps the unit index 0 to 3 onto SECONDS through DAYS, and any other value onto MILLISECONDS.
     */
    private fun Int.transformToTimeUnit(): TimeUnit {
        return when (this) {
            0 -> TimeUnit.SECONDS
            1 -> TimeUnit.MINUTES
            2 -> TimeUnit.HOURS
            3 -> TimeUnit.DAYS
            else -> {
                TimeUnit.MILLISECONDS
            }
        }
    }

    /**
     * When the unit is DAYS and the count is above 31, the count is multiplied by 7 and the unit
     * stays DAYS, so 32 becomes 224. Counts of 31 or less, and any other unit, come back
     * unchanged.
     */
    private fun Int.recalculateIfCountedInWeeks(timeUnit: TimeUnit): Int {
        val timeInWeeks = 7
        val minDaysForWeek = 31
        return if (timeUnit == TimeUnit.DAYS && this > minDaysForWeek) this * timeInWeeks else this
    }
}
