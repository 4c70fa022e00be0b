/*
 * Wraps an identifier's raw bytes and converts them to and from lower-case hex; the two hex
 * helpers are package-level so MacAddress can reuse them. The factories copy or freshly build the
 * array and toBytes returns a copy, so callers cannot change an instance through the arrays they
 * pass or receive. Equality and hashing compare byte contents, and parcelling writes the bytes as
 * one array.
 */
package com.estimote.coresdk.recognition.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.Arrays;

/**
 * Identifier of a device: raw bytes (8 for short ids, 16 for full ids) shown as lower-case hex.
 */
public class DeviceId implements Parcelable {

  /**
   * Lookup table: a nibble value 0 to 15 indexes its digit.
   */
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  private final byte[] bytes;

  private DeviceId(byte[] bytes) {
    this.bytes = bytes;
  }

  /**
   * Accepts hex in either case; any ':' or '-' separators are skipped.
   */
  public static DeviceId fromString(String hex) {
    Preconditions.checkNotNull(hex, "hex == null");
    return new DeviceId(hexToBytes(hex));
  }

  public static DeviceId fromBytes(byte[] bytes) {
    Preconditions.checkNotNull(bytes, "bytes == null");
    return new DeviceId(bytes.clone());
  }

  public static DeviceId fromBytes(byte[] bytes, int offset, int length) {
    Preconditions.checkNotNull(bytes, "bytes == null");
    // Copies bytes offset through offset + length - 1; a negative length makes copyOfRange throw.
    return new DeviceId(Arrays.copyOfRange(bytes, offset, offset + length));
  }

  public byte[] toBytes() {
    return bytes.clone();
  }

  public String toHexString() {
    return bytesToHex(bytes);
  }

  static byte[] hexToBytes(String text) {
    // Separators are stripped before the even-length check, so "ab:cd" counts as four digits and
    // gives two bytes; an empty string gives an empty array.
    String hex = text.replace(":", "").replace("-", "");
    Preconditions.checkArgument(hex.length() % 2 == 0, "Odd number of hex digits: " + text);
    byte[] result = new byte[hex.length() / 2];
    for (int i = 0; i < result.length; i++) {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);
      // Character.digit returns -1 for a character that is not a hex digit, which is what this
      // check catches.
      Preconditions.checkArgument(high >= 0 && low >= 0, "Not a hex string: " + text);
      // For example "3f" gives high 3 and low 15, so 0x3f; the byte cast turns "ff" into -1.
      result[i] = (byte) ((high << 4) | low);
    }
    return result;
  }

  static String bytesToHex(byte[] bytes) {
    char[] chars = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      // The shift sign-extends a negative byte, and the mask keeps only the high nibble, so the
      // byte -1 becomes "ff".
      chars[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
      chars[2 * i + 1] = HEX[bytes[i] & 0x0f];
    }
    return new String(chars);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return Arrays.equals(bytes, ((DeviceId) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return toHexString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(bytes);
  }

  public static final Creator<DeviceId> CREATOR = new Creator<DeviceId>() {
    @Override
    public DeviceId createFromParcel(Parcel source) {
      return new DeviceId(source.createByteArray());
    }

    @Override
    public DeviceId[] newArray(int size) {
      return new DeviceId[size];
    }
  };
}
