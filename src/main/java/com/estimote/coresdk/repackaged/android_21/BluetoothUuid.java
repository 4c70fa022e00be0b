package com.estimote.coresdk.repackaged.android_21;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * UUID helpers for advertisement data, which carries 16-, 32- and 128-bit UUIDs little-endian.
 */
public final class BluetoothUuid {

  /**
   * Short UUIDs are offsets into this Bluetooth base UUID.
   */
  private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

  private BluetoothUuid() {
  }

  /**
   * Reads a 2-, 4- or 16-byte little-endian UUID; short forms are placed in the base UUID.
   *
   * @throws IllegalArgumentException for any other length
   */
  public static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
    if (uuidBytes == null) {
      throw new IllegalArgumentException("uuidBytes cannot be null");
    }
    ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
    switch (uuidBytes.length) {
      case 2:
        return fromShortUuid(buffer.getShort() & 0xffffL);
      case 4:
        return fromShortUuid(buffer.getInt() & 0xffffffffL);
      case 16:
        long leastSigBits = buffer.getLong();
        long mostSigBits = buffer.getLong();
        return new ParcelUuid(new UUID(mostSigBits, leastSigBits));
      default:
        throw new IllegalArgumentException("uuidBytes length invalid - " + uuidBytes.length);
    }
  }

  private static ParcelUuid fromShortUuid(long shortUuid) {
    return new ParcelUuid(new UUID(BASE_UUID.getMostSignificantBits() + (shortUuid << 32),
        BASE_UUID.getLeastSignificantBits()));
  }
}
