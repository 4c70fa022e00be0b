/*
 * Holds a Bluetooth address as bytes, parsing and plain-hex printing through DeviceId's helpers,
 * so "AA:BB:CC:DD:EE:FF", "aa-bb-cc-dd-ee-ff" and "aabbccddeeff" give equal addresses. The parser
 * checks only for an even count of hex digits, not for six bytes. toString gives the colon form,
 * and equality and hashing compare byte contents.
 */
package com.estimote.coresdk.recognition.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;

import java.util.Arrays;

/**
 * Bluetooth address of a device. Parsed from "AA:BB:CC:DD:EE:FF" or plain hex; written as plain
 * lower-case hex (cloud paths and keys) or in the colon form Android's Bluetooth API expects.
 */
public class MacAddress implements Parcelable {

  private final byte[] bytes;

  private MacAddress(byte[] bytes) {
    this.bytes = bytes;
  }

  public static MacAddress fromString(String address) {
    Preconditions.checkNotNull(address, "address == null");
    return new MacAddress(DeviceId.hexToBytes(address));
  }

  public static MacAddress fromBytes(byte[] bytes) {
    Preconditions.checkNotNull(bytes, "bytes == null");
    return new MacAddress(bytes.clone());
  }

  public byte[] toBytes() {
    return bytes.clone();
  }

  public String toHexString() {
    return DeviceId.bytesToHex(bytes);
  }

  /**
   * Upper-case bytes joined by colons, e.g. "D7:11:2A:0B:33:C4".
   */
  public String toStandardString() {
    // Upper-cases the plain hex, then puts a ':' before every pair but the first, e.g. bytes d7 11
    // give "D7:11"; an empty address gives "".
    String hex = toHexString().toUpperCase();
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < hex.length(); i += 2) {
      if (i > 0) {
        builder.append(':');
      }
      builder.append(hex, i, i + 2);
    }
    return builder.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    return Arrays.equals(bytes, ((MacAddress) o).bytes);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return toStandardString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByteArray(bytes);
  }

  public static final Creator<MacAddress> CREATOR = new Creator<MacAddress>() {
    @Override
    public MacAddress createFromParcel(Parcel source) {
      // Reads back the single array that writeToParcel wrote.
      return new MacAddress(source.createByteArray());
    }

    @Override
    public MacAddress[] newArray(int size) {
      return new MacAddress[size];
    }
  };
}
