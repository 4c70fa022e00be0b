/*
 * Computes a CRC-16 with polynomial 0x1021 and start value 0xFFFF, taking bits most significant
 * first. Empty input returns 0xFFFF, which is -1 as a short.
 */
package com.estimote.mgmtsdk.connection.protocol;

public class ProtocolUtils
{
  public static short calculateCrc16(byte[] data)
  {
    int crc = 0xFFFF;
    for (byte b : data)
    {
      for (int i = 0; i < 8; i++)
      {
        boolean dataBit = ((b >> (7 - i) & 1) == 1);
        boolean crcBit = (((crc >> 15) & 1) == 1);
        crc <<= 1;
        if (dataBit ^ crcBit)
        {
          crc ^= 0x1021;
        }
      }
    }
    return (short) (crc & 0xffff);
  }
}
