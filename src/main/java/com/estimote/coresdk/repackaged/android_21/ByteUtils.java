package com.estimote.coresdk.repackaged.android_21;

/**
 * Value conversions in the BluetoothGattCharacteristic format convention: the low nibble of a
 * format code is the value's length in bytes (FORMAT_UINT8 = 17 is 1 byte, FORMAT_UINT16 = 18 is
 * 2, FORMAT_UINT32 = 20 is 4), and values are little-endian.
 */
public final class ByteUtils {

  private static final char[] HEX = "0123456789abcdef".toCharArray();

  private ByteUtils() {
  }

  /**
   * The value's lowest bytes, least significant first, as many as the format code says.
   */
  public static byte[] toByteArray(int value, int formatType) {
    byte[] result = new byte[formatType & 0x0f];
    for (int i = 0; i < result.length; i++) {
      result[i] = (byte) (value >> (8 * i));
    }
    return result;
  }

  /**
   * Reads the lowest size bits of unsigned as a two's complement number, e.g. 0xFFFF with size 16
   * gives -1.
   */
  public static int unsignedToSigned(int unsigned, int size) {
    if ((unsigned & (1 << (size - 1))) != 0) {
      unsigned = -1 * ((1 << (size - 1)) - (unsigned & ((1 << (size - 1)) - 1)));
    }
    return unsigned;
  }

  /**
   * Lower-case hex, two digits per byte.
   */
  public static String byteArrayToHexString(byte[] bytes) {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
      chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
    }
    return new String(chars);
  }
}
