package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.Magnetometer
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.common.toUnsignedInt
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteMagnetometer
import com.estimote.scanning_sdk.packet_provider.EstimoteTelemetryFrameBPacket
import com.estimote.scanning_sdk.packet_provider.EstimoteUptimeDuration
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import kotlin.math.pow

/**
 * Each read uses a fixed offset, up to byte 18, so the service data must hold at least 19 bytes or
 * ByteBuffer throws.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryBV0Parser : EstimoteScanResultParser<EstimoteTelemetryFrameBPacket> {

    /**
     * Every packet gets 255 here.
     */
    private val DEFAULT_BATTERY_LEVEL_VALUE = 255
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteTelemetryFrameBPacket {
        val buffer = ByteBuffer.wrap(result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID))
        return EstimoteTelemetryFrameBPacket(
            EstimoteMacAddress(result.device.address),
            result.rssi,
            result.timestampNanosSinceBoot,
            getShortIdentifier(buffer),
            getMagnetometer(buffer),
            getAmbientLight(buffer),
            getUptime(buffer),
            getTemperature(buffer),
            getBatteryVoltage(buffer),
            DEFAULT_BATTERY_LEVEL_VALUE // battery level is not read from the packet
        )
    }

    // TLM B has data on offset 1, short identifier starts right there
    private fun getShortIdentifier(buffer: ByteBuffer): String {
        val shortIdBytes = ByteArray(8)
        // Byte 0 is skipped, and the relative get leaves the position at 9.
        buffer.position(1)
        buffer.get(shortIdBytes, 0, 8)
        return shortIdBytes.toHex()
    }

    // each magnetometer axis byte is divided by 128, giving values between -1 and 1
    private fun getMagnetometer(buffer: ByteBuffer): Magnetometer {
        // Example: -128 -> -1.0, 127 -> about 0.992.
        return EstimoteMagnetometer(
            buffer.get(10) / 128.0,
            buffer.get(11) / 128.0,
            buffer.get(12) / 128.0
        )
    }

    // light level in luxes is 2 ^ (upper 4 bits) * (lower 4 bits) * 0.72
    private fun getAmbientLight(buffer: ByteBuffer): Double {
        // Example: 0x35 -> 2^3 * 5 * 0.72 = 28.8 lux. A lower nibble of 0 always gives 0, and 0xFF
        // gives the maximum of 353894.4.
        val light = buffer.get(13)
        val mantissa = ((light and 240.toByte()).toUnsignedInt() shr 4).toDouble()
        val exponent = (light and 15.toByte()).toUnsignedInt().toDouble()
        return (2.0.pow(mantissa) * exponent * 0.72)
    }

    // uptime value is 12 bits: byte 14 and the lower 4 bits of byte 15,
    // bits 4-5 of byte 15 hold the 2 bit time unit number
    private fun getUptime(buffer: ByteBuffer): Duration {
        val value = buffer.get(14).toUnsignedInt()
        // Mask 63 drops bits 6-7, which belong to temperature, so shr 4 below yields only 0..3.
        val valueBits = buffer.get(15) and 63.toByte()
        val valueBitsUint = ((valueBits and 15.toByte()).toUnsignedInt() shl 8)
        // The 12-bit count is 0..4095. Example: byte 14 = 0x2C and byte 15 = 0x12 give 512 + 44 =
        // 556 minutes.
        val uptimeValue = value + valueBitsUint
        val timeUnit = transformToTimeUnit((valueBits.toUnsignedInt() shr 4))
        // A count in days can reach 4095 * 7 = 28665.
        val recalculatedUptimeValue = recalculateIfCountedInWeeks(uptimeValue, timeUnit)

        return EstimoteUptimeDuration(
            recalculatedUptimeValue, timeUnit
        )
    }

    // temperature was saved for 12 bits, and it need to be divided by 16
    private fun getTemperature(buffer: ByteBuffer): Double {
        // Bits 6-7 of byte 15 are the low 2 bits, byte 16 the middle 8, and bits 0-1 of byte 17
        // the top 2. Example: 0x40, 0x64, 0x00 -> 1 + 400 = 401, /16 = 25.0625.
        val temperature =
            ((buffer.get(15) and 192.toByte()).toUnsignedInt() shr 6) +
                    (buffer.get(16).toUnsignedInt() shl 2) +
                    ((buffer.get(17) and 3.toByte()).toUnsignedInt() shl 10)
        return ((temperature shl 20) shr 20) / 16.0
    }

    // battery voltage is stored in the upper 6 bits of byte 17 and in byte 18
    private fun getBatteryVoltage(buffer: ByteBuffer): Int {
        // Byte 17 is shared: bits 0-1 go to temperature. The 14-bit result is 0..16383. Example:
        // 0xFC, 0x2F -> 63 + 47 * 64 = 3071.
        return ((buffer.get(17) and 252.toByte()).toUnsignedInt() shr 2) + (buffer.get(18).toUnsignedInt() shl 6)
    }

    // telemetry packet stores time unit in 2bit format, which means time unit can have only 4 different values
    private fun transformToTimeUnit(timeUnitValue: Int): TimeUnit {
        // The else branch is unreachable for 2-bit input.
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
        return if (timeUnit == TimeUnit.DAYS && timeUnitCount > 31) timeUnitCount * 7 else timeUnitCount
    }
}
