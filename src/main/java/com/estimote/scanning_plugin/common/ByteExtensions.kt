/*
 * Converts between uppercase hex strings and byte arrays, and reads a byte as unsigned.
 */
package com.estimote.scanning_plugin.common

private const val HEX_CHARS = "0123456789ABCDEF"

fun String.hexStringToByteArray(): ByteArray {
    val result = ByteArray(length / 2)

    for (i in 0 until length step 2) {
        val firstIndex = HEX_CHARS.indexOf(this[i]);
        val secondIndex = HEX_CHARS.indexOf(this[i + 1]);

        // Each character pair yields one byte: "A7" gives 10 shl 4 or 7 = 167.
        val octet = firstIndex.shl(4).or(secondIndex)
        result.set(i.shr(1), octet.toByte())
    }

    return result
}

fun ByteArray.toHex(): String {
    val result = StringBuffer()

    forEach {
        val octet = it.toInt()
        // Masking before the shift drops sign extension: byte -1 becomes int -1, masked to 0xF0,
        // shifted to index 15.
        val firstIndex = (octet and 0xF0).ushr(4)
        val secondIndex = octet and 0x0F
        result.append(HEX_CHARS[firstIndex])
        result.append(HEX_CHARS[secondIndex])
    }

    return result.toString()
}

/**
 * Byte -1 gives 255 here.
 */
fun Byte.toUnsignedInt() = toInt() and 0xff
