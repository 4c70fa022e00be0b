/*
 * Converts magnetometer calibration data between a list of 32-bit integers and their little-endian
 * bytes for a device property. A valid value holds exactly 12 integers, which encode to 48 bytes.
 */
package com.estimote.mgmtsdk.feature.settings.mapping

import java.nio.ByteBuffer
import java.nio.ByteOrder

class MagnetometerCalibrationDataConverter : DeviceProperty.Converter<MutableList<Int>> {

    override fun fromBytes(bytes: ByteArray): MutableList<Int> = bytes.toIntArray().toMutableList()

    override fun toBytes(prevBytes: ByteArray?, value: MutableList<Int>): ByteArray = value.toByteArray()

    override fun isValid(value: MutableList<Int>?): Boolean = value?.size == 12

    private fun ByteArray.toIntArray(): IntArray {
        // Integer division drops trailing bytes; for example, 50 bytes give 12 ints and the last 2
        // bytes are ignored.
        val ints = IntArray(this.size / 4)
        ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(ints)
        return ints
    }

    private fun MutableList<Int>.toByteArray(): ByteArray {
        val byteArray = mutableListOf<Byte>()
        this.forEach {
            // Each int becomes 4 bytes with the low byte first, so 1 encodes as 01 00 00 00.
            val bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(it).array()
            bytes.forEach { byteArray.add(it) }
        }
        return byteArray.toByteArray()
    }

    override fun expectFormatMessage(): String = "Invalid value passed as magnetometer calibration data"

}
