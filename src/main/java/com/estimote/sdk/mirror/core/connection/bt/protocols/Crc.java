/*
 * Computes a bitwise CRC-16 over all bytes or over the first length bytes, using polynomial
 * 0x1021, start value 0xFFFF, most significant bit first and no final XOR.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

class Crc {

    static short calculateCrc16(byte[] data) {
        return calculateCrc16(data, data.length);
    }

    static short calculateCrc16(byte[] data, int length) {
        int crc = 0xFFFF;
        int polynomial = 0x1021;
        for (int j = 0; j < length; j++) {
            byte b = data[j];
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        // The shifts leave bits above 15 that never affect the bit-15 test, so one mask at the end
        // is enough.
        crc &= 0xffff;

        return (short) crc;
    }
}
