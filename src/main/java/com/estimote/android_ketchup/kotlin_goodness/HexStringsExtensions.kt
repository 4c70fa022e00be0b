/*
 * Converts bytes to lowercase hex text, either compact or in a 0x-prefixed readable form, and
 * parses hex strings in either case back into bytes.
 */
package com.estimote.android_ketchup.kotlin_goodness

private val HEX_CHARS = "0123456789abcdef".toCharArray()

fun Byte.toHexString() = "${this.firstHexChar()}${this.secondHexChar()}"

fun Byte.toHumanFriendlyHexString() = "0x${this.firstHexChar()}${this.secondHexChar()}"

/**
 * Needs at least one byte, because reduce throws on an empty list; for example, [0x01, 0xAB] gives
 * "01ab".
 */
fun ByteArray.toHexString(): String = (this.map { it.toHexString() }).reduce { acc, s -> acc + s }

/**
 * List.toString supplies the brackets and separators, for example "[0x01, 0xab]".
 */
fun ByteArray.toHumanFriendlyHexString(): String = this.map { it.toHumanFriendlyHexString() }.toString()

/**
 * Each two characters make one byte, so "1aF0" gives 0x1a and 0xf0.
 */
fun String.decodeHexToByteArray() = when {
  this.length % 2 != 0 -> throw IllegalArgumentException("Invalid hexString length: ${this.length}")
  else -> ByteArray(this.length / 2) { i -> hexCharPairToByte(this[i * 2], this[i * 2 + 1]) }
}

/**
 * Masking after toInt undoes sign extension: -1 becomes 0xFFFFFFFF, is masked to 0xF0 and shifted
 * to 15, giving 'f'.
 */
private fun Byte.firstHexChar() = HEX_CHARS[(this.toInt() and 0xF0).ushr(4)]

private fun Byte.secondHexChar() = HEX_CHARS[this.toInt() and 0x0F]

/**
 * For example, 'f' and '0' give 15 shl 4 + 0 = 240, which toByte wraps to -16.
 */
private fun hexCharPairToByte(x: Char, y: Char) = (decodeHexDigit(x).shl(4) + decodeHexDigit(y)).toByte()

private fun decodeHexDigit(hexChar: Char): Int {
  return when (hexChar) {
    in '0'..'9' -> hexChar - '0'
    in 'a'..'f' -> hexChar - 'a' + 10
    in 'A'..'F' -> hexChar - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: '$hexChar'")
  }
}
