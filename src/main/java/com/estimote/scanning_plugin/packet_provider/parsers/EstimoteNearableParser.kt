/*
 * Turns a scan result into a nearable packet from the manufacturer-specific data stored under id
 * 349. It decodes identity, versions, temperature, battery, motion and radio settings from bytes 1
 * to 19. Each reader sets the buffer position before reading, so the calls in parse can run in any
 * order. Some bytes are split between fields: byte 12 feeds temperature and battery, byte 13 feeds
 * battery and the moving flag, and byte 19 carries both transmit power and advertising channel.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import com.estimote.scanning_plugin.common.toHex
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteNearablePacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Transforming ScanResult into EstimoteNearablePacket
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteNearableParser : EstimoteScanResultParser<EstimoteNearablePacket> {

    private val ESTIMOTE_MANUFACTURER_ID = 349

    override fun parse(result: EstimoteScanResult) =
            with(ByteBuffer.wrap(result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID))) {
                EstimoteNearablePacket(
                        getDeviceId(this),
                        getHardwareVersion(this),
                        getSoftwareVersion(this),
                        getTemperature(this),
                        getBatteryVoltage(this),
                        isMoving(this),
                        getXAcceleration(this),
                        getYAcceleration(this),
                        getZAcceleration(this),
                        getCurrentMotionStateSeconds(this),
                        getPreviousMotionStateSeconds(this),
                        getTxPower(this),
                        getAdvertisingChannel(this),
                        EstimoteMacAddress(result.device.address),
                        result.rssi,
                        result.timestampNanosSinceBoot)
            }

    /**
     * Bytes 1 to 8, hex-encoded; byte 0 is never read by this class.
     */
    private fun getDeviceId(buffer: ByteBuffer): String =
            ByteArray(8)
                    .apply { buffer.position(1).also { buffer.get(this, 0, size) } }
                    .let { it.toHex() }

    /**
     * Byte 9 indexes a fixed name table; any value outside 0 to 11, negative bytes included, maps
     * to RFU.
     */
    private fun getHardwareVersion(buffer: ByteBuffer): String =
            buffer.position(9).let {
                when (buffer.get().toInt()) {
                    0 -> "Hardware unknown"
                    1 -> "D3.2"
                    2 -> "D3.3"
                    3 -> "D3.4"
                    4 -> "SB0"
                    5 -> "Sb4b"
                    6 -> "SB5b"
                    7 -> "S3A6"
                    8 -> "S3A6b"
                    9 -> "SCA2"
                    10 -> "SCA3"
                    11 -> "SC1.0"
                    else -> "RFU"
                }
            }

    /**
     * Byte 10 is compared as a signed value, so 0x80 to 0x85 appear as -128 to -123 and name main
     * app versions, while 0 and 1 name bootloader versions.
     */
    private fun getSoftwareVersion(buffer: ByteBuffer): String =
            buffer.position(10).let {
                buffer.get().let {
                    when (it.toInt()) {
                        -128 -> "Main app unknown"
                        -127 -> "Main app 1.0.0"
                        -126 -> "Main app 1.0.1"
                        -125 -> "Main app 1.1.0"
                        -124 -> "Main app 1.2.0"
                        -123 -> "Main app 1.3.0"
                        0 -> "Bootloader unknown"
                        1 -> "Bootloader 1.0.0"
                        else -> "RFU"
                    }
                }
            }

    /**
     * A little-endian short over bytes 11 and 12 keeps 12 bits: all of byte 11 plus the low nibble
     * of byte 12. Shifting left 4 and dividing by 256 divides the signed 12-bit value by 16, so
     * 0x90 0x01 gives 400 and then 25.0, and 0xF0 0x0F gives -1.0.
     */
    private fun getTemperature(buffer: ByteBuffer): Double =
            ByteArray(2)
                    .apply { buffer.position(11).also { buffer.get(this, 0, size) } }.let {
                        // Shifting the 12-bit value to the top of a short keeps its sign
                        ((ByteBuffer.wrap(it).order(ByteOrder.LITTLE_ENDIAN).short.toInt()
                                and 0x0FFF) shl 4).toShort() / 256.0
                    }

    /**
     * Builds a 10-bit reading from the high nibble of byte 12 as its low four bits and the low six
     * bits of byte 13 as its high bits, then scales so that 1023 gives about 3.6. For example,
     * 0xF0 and 0x3F give 15 plus 1008.
     */
    private fun getBatteryVoltage(buffer: ByteBuffer): Double =
            ByteArray(2)
                    .apply { buffer.position(12).also { buffer.get(this, 0, size) } }.let {
                        val lsb = (it[0].toInt() and 0x00FF shr 4)
                        val msb = (it[1].toInt() and 0x003F shl 4)
                        (lsb + msb) * 3.5999999999999996 / 1023
                    }

    /**
     * Bit 6 of byte 13, whose low six bits belong to the battery reading.
     */
    private fun isMoving(buffer: ByteBuffer): Boolean =
            buffer.position(13).let {
                buffer.get().toInt() and 0x40 > 0
            }

    /**
     * Signed byte times 1/64, so 0x40 gives 1.0 and 0xC0 gives -1.0; Y and Z use the same scale on
     * bytes 15 and 16.
     */
    private fun getXAcceleration(buffer: ByteBuffer): Double =
            buffer.position(14).let {
                buffer.get().toDouble() * 0.015625
            }

    private fun getYAcceleration(buffer: ByteBuffer): Double =
            buffer.position(15).let {
                buffer.get().toDouble() * 0.015625
            }

    private fun getZAcceleration(buffer: ByteBuffer): Double =
            buffer.position(16).let {
                buffer.get().toDouble() * 0.015625
            }

    /**
     * The top two bits of byte 17 pick the unit and the low six bits the count: 0 seconds, 1
     * minutes, 2 hours, 3 days below 32 or weeks counted from 32. 0x85 gives 5 hours, 18000; 0xE2
     * gives 34, so 2 weeks, 1209600.
     */
    private fun getCurrentMotionStateSeconds(buffer: ByteBuffer): Int =
            buffer.position(17).let {
                val value = buffer.get().toInt()
                val durationValue = value and 0x3F
                // Masking with 0xC0 after sign extension leaves only bits 6 and 7, so the shift
                // yields 0 to 3.
                when ((value and 0xC0).shr(6)) {
                    0 -> durationValue
                    1 -> durationValue * 60
                    2 -> durationValue * 60 * 60
                    else -> { // Days extension
                        if (durationValue < 32) {
                            durationValue * 60 * 60 * 24
                        } else {
                            (durationValue - 32) * 60 * 60 * 24 * 7
                        }
                    } // Weeks extension
                }
            }

    /**
     * Same encoding as the current motion state, read from byte 18.
     */
    private fun getPreviousMotionStateSeconds(buffer: ByteBuffer): Int =
            buffer.position(18).let {
                val value = buffer.get().toInt()
                val durationValue = value and 0x3F
                when ((value and 0xC0).shr(6)) {
                    0 -> durationValue
                    1 -> durationValue * 60
                    2 -> durationValue * 60 * 60
                    else -> { // Days extension
                        if (durationValue < 32) {
                            durationValue * 60 * 60 * 24
                        } else {
                            (durationValue - 32) * 60 * 60 * 24 * 7
                        }
                    } // Weeks extension
                }
            }

    /**
     * Low nibble of byte 19 maps to a power level, with 7 to 15 all giving 4; the Int result is
     * narrowed to Byte.
     */
    private fun getTxPower(buffer: ByteBuffer): Byte =
            buffer.position(19).let {
                when (buffer.get().toInt() and 0x0F) {
                    0 -> -30
                    1 -> -20
                    2 -> -16
                    3 -> -12
                    4 -> -8
                    5 -> -4
                    6 -> 0
                    else -> 4
                }
            }.toByte()

    /**
     * Bits 4 and 5 of byte 19 pick the channel and 0 yields -1, so 0x25 gives 2 and then 38.
     */
    private fun getAdvertisingChannel(buffer: ByteBuffer): Byte =
            buffer.position(19).let {
                when ((buffer.get().toInt() and 0x30).shr(4)) {
                    1 -> 37
                    2 -> 38
                    3 -> 39
                    else -> -1
                }
            }.toByte()
}
