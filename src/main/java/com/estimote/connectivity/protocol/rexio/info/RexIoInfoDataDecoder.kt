/*
 * Decodes at least six bytes into RexIoInfoData. Byte 0 is the version, bits 0 to 2 of byte 1 are
 * the GATT, L2CAP and low-power flags, and bytes 2 to 5 are a little-endian maxBufferSize. Extra
 * bytes are ignored.
 */
package com.estimote.connectivity.protocol.rexio.info

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.experimental.and

class RexIoInfoDataDecoder {
    fun fromBytes(bytes: ByteArray): RexIoInfoData {

        if (bytes.isEmpty()) {
            throw IllegalArgumentException("Input bytes cannot be empty")
        }

        if (bytes.size < 6) {
            throw IllegalArgumentException("Input bytes to short - required 6 Bytes, got ${bytes.size}")
        }

        return RexIoInfoData(
                bytes[0].toInt(),
                bytes[1].and(0x01).toInt() > 0,
                bytes[1].and(0x02).toInt() > 0,
                bytes[1].and(0x04).toInt() > 0,
                ByteBuffer.wrap(bytes.copyOfRange(2, 6)).order(ByteOrder.LITTLE_ENDIAN).int
        )
    }
}
