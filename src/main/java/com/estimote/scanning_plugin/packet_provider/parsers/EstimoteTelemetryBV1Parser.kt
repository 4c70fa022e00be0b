/*
 * Decodes the telemetry service data of a scan result into an EstimoteTelemetryFrameBPacket,
 * including a battery level read from the frame. parse wraps the service data once and hands one
 * ByteBuffer to every getter. All getters except getShortIdentifier use absolute indexes, so only
 * that getter changes the shared buffer position. Several fields span byte boundaries and are
 * reassembled from masked and shifted bit ranges.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.Magnetometer
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.common.toUnsignedInt
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteMagnetometer
import com.estimote.scanning_plugin.packet_provider.EstimoteTelemetryFrameBPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteUptimeDuration
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import kotlin.math.pow

/**
 * Parser of [EstimoteTelemetryFrameBPacket].
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteTelemetryBV1Parser : EstimoteScanResultParser<EstimoteTelemetryFrameBPacket> {

    private val ESTIMOTE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000FE9A-0000-1000-8000-00805F9B34FB"))

    override fun parse(result: EstimoteScanResult): EstimoteTelemetryFrameBPacket {
        // Fails when the record has no data for this service UUID. At least 20 bytes are needed,
        // because index 19 is read for the battery level.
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
            getBatteryLevel(buffer)
        )
    }

    /**
     * Hex form, through toHex, of bytes 1 through 8; byte 0 is skipped and the buffer position
     * ends at 9.
     */
    private fun getShortIdentifier(buffer: ByteBuffer): String {
        val result = ByteArray(8)
        buffer.position(1)
        buffer.get(result, 0, 8)
        return result.toHex()
    }

    /**
     * Signed bytes divided by 128 give each axis a value from -1.0 to 127/128; for example, -64
     * maps to -0.5.
     */
    private fun getMagnetometer(buffer: ByteBuffer): Magnetometer {
        return EstimoteMagnetometer(
            buffer.get(10).toDouble() / 128, buffer.get(11).toDouble() / 128, buffer.get(12).toDouble() / 128
        )
    }

    /**
     * The upper nibble is the exponent of 2 and the lower nibble the factor, times 0.72; 0x35
     * yields 8 * 5 * 0.72 = 28.8.
     */
    private fun getAmbientLight(buffer: ByteBuffer): Double {
        val ambientLightByte = buffer.get(13)
        val exponent2 = ((ambientLightByte and 0xF0.toByte()).toUnsignedInt() shr 4).toDouble()
        val base = (ambientLightByte and 0x0F.toByte()).toUnsignedInt().toDouble()
        return 2.0.pow(exponent2) * base * (0.72)
    }

    /**
     * Joins byte 14 (low eight bits) with the low nibble of byte 15 (high four bits), and takes
     * bits 4-5 of byte 15 as the unit code. For example, 0x2C and 0x31 give 300 in days, which
     * becomes 2100 after the week rule.
     */
    private fun getUptime(buffer: ByteBuffer): Duration {
        val uptimeLsb = buffer.get(14).toUnsignedInt()
        val uptimeMsbUnit = buffer.get(15) and 0b00111111.toByte()
        val uptimeUnnormalized =
            (uptimeMsbUnit and 0x0F.toByte()).toUnsignedInt() shl 8 or uptimeLsb
        val uptimeUnit = uptimeMsbUnit.toUnsignedInt() shr 4
        val uptimeValueTimeUnit = transformToTimeUnit(uptimeUnit)
        return EstimoteUptimeDuration(
            recalculateIfCountedInWeeks(uptimeUnnormalized, uptimeValueTimeUnit),
            uptimeValueTimeUnit
        )
    }

    /**
     * A day count greater than 31 is treated as weeks and multiplied by 7, so 40 becomes 280.
     * Other units, and values up to 31, are returned as they are.
     */
    private fun recalculateIfCountedInWeeks(uptimeUnnormalized: Int, uptimeValueUnit: TimeUnit): Int {
        if (uptimeValueUnit == TimeUnit.DAYS && uptimeUnnormalized > 31) {
            return uptimeUnnormalized * 7
        }
        return uptimeUnnormalized
    }

    private fun transformToTimeUnit(uptimeUnit: Int): TimeUnit {
        return when (uptimeUnit) {
            0 -> TimeUnit.SECONDS
            1 -> TimeUnit.MINUTES
            2 -> TimeUnit.HOURS
            3 -> TimeUnit.DAYS
            else -> TimeUnit.MILLISECONDS
        }
    }

    /**
     * Reassembles a signed twelve-bit value counted in sixteenths from bits 6-7 of byte 15, all of
     * byte 16 and bits 0-1 of byte 17. Shifting left then arithmetically right by 20 copies bit 11
     * into the upper bits, so 0xFF0 reads as -16, giving -1.0.
     */
    private fun getTemperature(buffer: ByteBuffer): Double {
        val tempLsb = buffer.get(15).toUnsignedInt() and 0b11000000 shr 6
        val tempMsb = buffer.get(16).toUnsignedInt() shl 2
        val tempMsbUnit = buffer.get(17).toUnsignedInt() and 0b00000011 shl 10
        val tempUnnormalized = (tempLsb + tempMsb + tempMsbUnit) shl 20 shr 20
        return tempUnnormalized.toDouble() / 16
    }

    /**
     * Joins the upper six bits of byte 17, as the low bits, with byte 18 placed above them; 0xFC
     * and 0x01 produce 63 + 64 = 127.
     */
    private fun getBatteryVoltage(buffer: ByteBuffer): Int {
        val lsbVoltage = buffer.get(17).toUnsignedInt() and 0b11111100 shr 2
        val msbVoltage = buffer.get(18).toUnsignedInt() shl 6
        return msbVoltage + lsbVoltage
    }

    /**
     * Reads byte 19 as unsigned, so the result ranges from 0 to 255.
     */
    private fun getBatteryLevel(buffer: ByteBuffer) = buffer.get(19).toUnsignedInt()

}
