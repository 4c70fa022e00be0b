/*
 * Decodes the Estimote service data in a scan result into a telemetry frame B packet. parse wraps
 * the service-data bytes in a ByteBuffer and calls one getter per field, and each getter reads
 * fixed byte offsets. Only getShortIdentifier moves the buffer position; the others use absolute
 * indexes, so the order of the getters does not change what they read. Some fields are bit-packed
 * into shared bytes: byte 15 holds uptime and temperature bits, and byte 17 holds temperature and
 * battery-voltage bits.
 */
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

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryBV1Parser : EstimoteScanResultParser<EstimoteTelemetryFrameBPacket> {
    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    override fun parse(result: EstimoteScanResult): EstimoteTelemetryFrameBPacket {
        val serviceData = result.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)

        val buffer = ByteBuffer.wrap(serviceData)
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
                getBatteryLevel(buffer)
        )
    }

    private fun getShortIdentifier(buffer: ByteBuffer): String {
        val shortIdentifierBuffer = ByteArray(8)
        // Byte 0 is skipped, and the identifier is the eight bytes at positions 1 to 8, written as
        // hex.
        buffer.position(1)
        buffer.get(shortIdentifierBuffer, 0, 8)

        return shortIdentifierBuffer.toHex()
    }


    /**
     * Each axis is a signed byte scaled by 1/128, so 0x80 gives -1.0 and 0x7F gives about 0.99.
     */
    private fun getMagnetometer(buffer: ByteBuffer): Magnetometer =
            EstimoteMagnetometer(
                    buffer.get(10).toDouble() / 128,
                    buffer.get(11).toDouble() / 128,
                    buffer.get(12).toDouble() / 128
            )


    // Upper nibble is a power-of-two exponent, lower nibble the mantissa
    private fun getAmbientLight(buffer: ByteBuffer): Double {
        val ambientLightByte = buffer.get(13)
        val ambientLightExponent = 0xF0.toByte() and ambientLightByte
        val ambientLightMantissa = 0x0F.toByte() and ambientLightByte

        // Example: byte 0x35 gives exponent 3 and mantissa 5, so the result is 2^3 * 5 * 0.72 =
        // 28.8.
        return 2.0.pow(ambientLightExponent.toUnsignedInt() shr 4) * ambientLightMantissa.toUnsignedInt() * 0.72
    }

    private fun getUptime(buffer: ByteBuffer): Duration {
        val uptimeLowBytes = buffer.get(14).toUnsignedInt()
        // Only the low six bits of byte 15 belong to uptime, because getTemperature reads its top
        // two bits.
        val uptimeHighBitsAndTimeUnitByte = buffer.get(15) and 0x3F.toByte()
        val uptimeHighBits = uptimeHighBitsAndTimeUnitByte.and(0x0F.toByte()).toUnsignedInt()
        // The count has 12 bits: byte 14 supplies the low eight and the low nibble of byte 15 the
        // high four. Example: byte 14 = 0x2C and byte 15 = 0x31 give 44 + 256 = 300.
        val calculatedUptime = uptimeLowBytes + (uptimeHighBits shl 8)

        // Bits 4 and 5 of byte 15 give a unit code from 0 to 3; for 0x31 the code is 3, which
        // means days.
        val timeUnitByte = uptimeHighBitsAndTimeUnitByte.toUnsignedInt() shr 4
        val timeUnit = transformToTimeUnit(timeUnitByte)
        val uptime = recalculateIfCountedInWeeks(calculatedUptime, timeUnit)

        return EstimoteUptimeDuration(uptime, timeUnit)
    }

    // Day values above 31 are reported in weeks
    private fun recalculateIfCountedInWeeks(uptime: Int, timeUnit: TimeUnit): Int {
        // In the example, 300 is greater than 31, so the result is 2100 and the unit stays DAYS.
        return if (timeUnit == TimeUnit.DAYS && uptime > 31) {
            uptime * 7
        } else uptime
    }

    private fun getTemperature(buffer: ByteBuffer): Double {
        val temperatureLowBits = buffer.get(15).and(0xC0.toByte()).toUnsignedInt() shr 6
        val temperatureMiddleBits = buffer.get(16).toUnsignedInt() shl 2
        val temperatureHighBits = buffer.get(17).and(0x03.toByte()).toUnsignedInt() shl 10

        // The 12 bits come from the top two bits of byte 15, all of byte 16 and the low two bits
        // of byte 17. Shifting left and then arithmetically right by 20 sign-extends bit 11, so
        // raw 0xFF0 becomes -16 and the result is -1.0.
        val temperatureRaw = ((temperatureLowBits + temperatureMiddleBits + temperatureHighBits) shl 20) shr 20
        val temperature = temperatureRaw.toDouble() / 16

        return temperature
    }

    private fun getBatteryVoltage(buffer: ByteBuffer): Int {
        val voltageLowBits = buffer.get(17).and(0xFC.toByte()).toUnsignedInt() shr 2
        val voltageHighBits = buffer.get(18).toUnsignedInt() shl 6
        // The upper six bits of byte 17 form the low part and byte 18 the next eight bits, so the
        // unsigned value runs from 0 to 16383.
        val voltageRaw = voltageLowBits + voltageHighBits
        val voltage = voltageRaw

        return voltage
    }

    /**
     * The byte is read as unsigned, so the level runs from 0 to 255.
     */
    private fun getBatteryLevel(buffer: ByteBuffer): Int = buffer.get(19).toUnsignedInt()


    private fun transformToTimeUnit(value: Int) =
            when (value) {
                0 -> TimeUnit.SECONDS
                1 -> TimeUnit.MINUTES
                2 -> TimeUnit.HOURS
                3 -> TimeUnit.DAYS
                else -> TimeUnit.MILLISECONDS
            }
}
