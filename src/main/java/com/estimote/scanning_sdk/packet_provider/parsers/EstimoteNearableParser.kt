/*
 * Decodes the manufacturer-specific data of a scan result into a nearable packet. The packet holds
 * an id, version strings, temperature, battery voltage, a motion flag, three acceleration axes,
 * two motion durations in seconds, transmit power and advertising channel, plus the MAC address,
 * RSSI and timestamp from the scan result. parse wraps the data once and passes the same buffer to
 * each private getter, which moves to a fixed offset before reading. Bytes 12, 13 and 19 each
 * carry two fields, so every getter masks out the bits that belong to its neighbour.
 */
package com.estimote.scanning_sdk.packet_provider.parsers

import android.annotation.TargetApi
import android.os.Build
import com.estimote.scanning_sdk.common.toHex
import com.estimote.scanning_sdk.packet_provider.EstimoteMacAddress
import com.estimote.scanning_sdk.packet_provider.EstimoteNearablePacket
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultParser
import java.nio.ByteBuffer
import java.nio.ByteOrder

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteNearableParser : EstimoteScanResultParser<EstimoteNearablePacket> {

    /**
     * Key for the manufacturer-specific data that parse wraps; every offset below counts from the
     * first byte of that data.
     */
    private val ESTIMOTE_MANUFACTURER_ID = 0x015D

    override fun parse(result: EstimoteScanResult): EstimoteNearablePacket {

        // getTxPower and getAdvertisingChannel position at index 19 and read one byte, so the data
        // must hold at least 20 bytes or those calls throw.
        val buffer = ByteBuffer.wrap(result.scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID))

        val deviceId = getDeviceId(buffer)
        val hardwareVersion = getHardwareVersion(buffer)
        val softwareVersion = getSoftwareVersion(buffer)
        val temperature = getTemperature(buffer)
        val batteryVoltage = getBatteryVoltage(buffer)
        val movementCounter = isMoving(buffer)
        val accelX = getXAcceleration(buffer)
        val accelY = getYAcceleration(buffer)
        val accelZ = getZAcceleration(buffer)
        val currentMotionStateDuration = getCurrentMotionStateSeconds(buffer)
        val previousMotionStateDuration = getPreviousMotionStateSeconds(buffer)
        val txPower = getTxPower(buffer)
        val advertisingChannel = getAdvertisingChannel(buffer)
        val macAddress = EstimoteMacAddress(result.device.address)
        val rssi = result.rssi
        val timestampNanosSinceBoot = result.timestampNanosSinceBoot

        return EstimoteNearablePacket(deviceId = deviceId,
                hardwareVersion = hardwareVersion,
                softwareVersion = softwareVersion,
                temperature = temperature,
                batteryVoltage = batteryVoltage,
                movementCounter = movementCounter,
                accelX = accelX,
                accelY = accelY,
                accelZ = accelZ,
                currentMotionStateDuration = currentMotionStateDuration,
                previousMotionStateDuration = previousMotionStateDuration,
                txPower = txPower,
                advertisingChannel = advertisingChannel,
                macAddress = macAddress,
                rssi = rssi,
                timestampNanosSinceBoot = timestampNanosSinceBoot)
    }

    /**
     * Returns bytes 1 to 8 as hex. Each getter sets its own position first, so the order of calls
     * in parse does not change any result.
     */
    private fun getDeviceId(buffer: ByteBuffer): String {
        val id = ByteArray(8)
        buffer.position(1)
        buffer.get(id, 0, 8)
        return id.toHex()
    }

    private fun getHardwareVersion(buffer: ByteBuffer): String {
        buffer.position(9)
        // The byte is read signed, so codes 0x80 and above become negative and, like any unlisted
        // code, give RFU.
        return when (buffer.get().toInt()) {
            0x00 -> "Hardware unknown"
            0x01 -> "D3.2"
            0x02 -> "D3.3"
            0x03 -> "D3.4"
            0x04 -> "SB0"
            0x05 -> "Sb4b"
            0x06 -> "SB5b"
            0x07 -> "S3A6"
            0x08 -> "S3A6b"
            0x09 -> "SCA2"
            0x0A -> "SCA3"
            0x0B -> "SC1.0"
            else -> "RFU"
        }

    }

    private fun getSoftwareVersion(buffer: ByteBuffer): String {
        buffer.position(10)
        // Compares the raw byte, so 0x80 to 0x85 match their Byte constants directly; any unlisted
        // value gives RFU.
        return when (buffer.get()) {
            0x80.toByte() -> "Main app unknown"
            0x81.toByte() -> "Main app 1.0.0"
            0x82.toByte() -> "Main app 1.0.1"
            0x83.toByte() -> "Main app 1.1.0"
            0x84.toByte() -> "Main app 1.2.0"
            0x85.toByte() -> "Main app 1.3.0"
            0x00.toByte() -> "Bootloader unknown"
            0x01.toByte() -> "Bootloader 1.0.0"
            else -> "RFU"
        }
    }

    private fun getTemperature(buffer: ByteBuffer): Double {
        val temperature = ByteArray(2)
        buffer.position(11)
        buffer.get(temperature, 0, 2)

        val temp = ByteBuffer.wrap(temperature).order(ByteOrder.LITTLE_ENDIAN)
        // Little-endian bytes 11 and 12. Only byte 11 and the low nibble of byte 12 count, since
        // the high nibble of byte 12 is battery voltage. The 12-bit raw value is signed and the
        // result is raw/16, e.g. 0x40,0x01 gives 320/16 = 20.0.
        return (temp.short.toInt().and(0xFFF).shl(4)).toShort().toInt().toDouble().div(256)
    }

    private fun getBatteryVoltage(buffer: ByteBuffer): Double {
        val batteryVoltage = ByteArray(2)
        buffer.position(12)
        buffer.get(batteryVoltage, 0, 2)

        // Builds a 10-bit raw value from the high nibble of byte 12 as bits 0 to 3 and the low six
        // bits of byte 13 as bits 4 to 9, which leaves out the bit isMoving reads. For example,
        // 0xA0 and 0x05 give 10 + 80 = 90, which is then scaled by the constant over 1023.
        return (batteryVoltage[0].toInt().and(0xFF).shr(4) + batteryVoltage[1].toInt().and(0x3F).shl(4))
                .toDouble()
                .times(3.5999999999999996)
                .div(1023)
    }

    private fun isMoving(buffer: ByteBuffer): Boolean {
        buffer.position(13)
        // Reads bit 6 of byte 13, the bit the battery mask leaves out.
        return buffer.get().toInt().and(0x40) > 0
    }

    private fun getXAcceleration(buffer: ByteBuffer): Double {
        buffer.position(14)
        // Multiplies the signed byte by 1/64, so 0xC0 gives -64 × 0.015625 = -1.0. The Y and Z
        // axes read bytes 15 and 16 the same way.
        return buffer.get().toDouble().times(0.015625)
    }

    private fun getYAcceleration(buffer: ByteBuffer): Double {
        buffer.position(15)
        return buffer.get().toDouble().times(0.015625)
    }

    private fun getZAcceleration(buffer: ByteBuffer): Double {
        buffer.position(16)
        return buffer.get().toDouble().times(0.015625)
    }

    /**
     * The top two bits of byte 17 pick the unit and the low six bits give the count, and the
     * result is in seconds. The sign extension from toInt only touches bits that the masks drop.
     * For example, 0x45 means 5 minutes, which gives 300, and 0xE5 has count 37, at least 32, so
     * it means 5 weeks, which gives 3024000.
     */
    private fun getCurrentMotionStateSeconds(buffer: ByteBuffer): Int {
        buffer.position(17)
        var currentMotionStateDuration: Int = buffer.get().toInt()
        val currentMotionState: Int = currentMotionStateDuration.and(0xC0).shr(6)

        currentMotionStateDuration = currentMotionStateDuration.and(0x3F)
        when (currentMotionState) {
            0x00 -> {
                // Duration in seconds
            }
            0x01 -> {
                // Duration in minutes
                currentMotionStateDuration *= 60
            }
            0x02 -> {
                // Duration in hours
                currentMotionStateDuration *= 3600
            }
            0x03 -> {
                // Unit 3 is split by the count: 0 to 31 are days, and 32 to 63 are weeks offset by
                // 32. The largest value, 63, gives 31 weeks, 18748800 seconds, which fits in an
                // Int.
                if (currentMotionStateDuration < 32) {
                    // Duration in days
                    currentMotionStateDuration *= 86400
                } else {
                    // Duration in weeks
                    currentMotionStateDuration -= 32
                    currentMotionStateDuration *= 604800
                }
            }
        }
        return currentMotionStateDuration
    }

    /**
     * Decodes byte 18 the same way getCurrentMotionStateSeconds decodes byte 17.
     */
    private fun getPreviousMotionStateSeconds(buffer: ByteBuffer): Int {
        buffer.position(18)
        var previousStateMotion: Int = buffer.get().toInt()
        val motionStateUnitID: Int = previousStateMotion.and(0xC0).shr(6)

        previousStateMotion = previousStateMotion.and(0x3F)
        when (motionStateUnitID) {
            0x00 -> {
                // Duration in seconds
            }
            0x01 -> {
                // Duration in minutes
                previousStateMotion *= 60
            }
            0x02 -> {
                // Duration in hours
                previousStateMotion *= 3600
            }
            0x03 -> {
                if (previousStateMotion < 32) {
                    // Duration in days
                    previousStateMotion *= 86400
                } else {
                    // Duration in weeks
                    previousStateMotion -= 32
                    previousStateMotion *= 604800
                }
            }
        }
        return previousStateMotion
    }

    private fun getTxPower(buffer: ByteBuffer): Byte {
        buffer.position(19)
        // Takes the low nibble of byte 19. Codes 0 to 6 map to the listed values, and codes 7 to
        // 15 all give 4.
        val txPower = buffer.get().toInt().and(0x0F)
        return when (txPower) {
            0x00 -> -30
            0x01 -> -20
            0x02 -> -16
            0x03 -> -12
            0x04 -> -8
            0x05 -> -4
            0x06 -> 0
            else -> 4
        }.toByte()
    }

    private fun getAdvertisingChannel(buffer: ByteBuffer): Byte {
        buffer.position(19)
        // Takes bits 4 and 5 of the same byte 19, so 0x20 gives 38 and a zero field gives -1.
        return when (buffer.get().toInt().and(0x30).shr(4)) {
            0x01 -> 37
            0x02 -> 38
            0x03 -> 39
            else -> -1
        }.toByte()
    }
}
