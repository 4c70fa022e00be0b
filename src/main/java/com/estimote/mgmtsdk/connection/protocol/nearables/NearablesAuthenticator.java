/*
 * Runs a two-step challenge with a nearable over a device connection. It picks a random aAuth and
 * writes a secret derived from it to AUTH_SEED, reads AUTH_SEED back after 500 ms to get the
 * device's bAuth, then writes a second secret built from both numbers, the device's MAC and the
 * key to AUTH_VECTOR. Success is reported 500 ms after that write. Each step starts only from the
 * previous step's success callback, so the order is fixed, and any failure goes straight to
 * callback.onFailure. aAuth and bAuth live in fields shared by the steps of the current attempt.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Set;

/**
 * Authenticator for Estimote Nearables devices.
 * @hide
 */
public class NearablesAuthenticator implements DeviceAuthenticator {

  private long aAuth;
  private long bAuth;

  private DeviceId deviceId;
  private byte[] key;

  private Handler handler;

  public NearablesAuthenticator(Context context, DeviceId deviceId) {
    this.deviceId = deviceId;
    // The handler uses the main looper, so the delayed read and the final onSuccess run on the
    // main thread.
    handler = new Handler(context.getMainLooper());
    // Every instance uses the same fixed key; nothing about the device changes it.
    key = AuthMath.FIXED_KEY;
  }

  @Override
  public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
    aAuth = AuthMath.randomUnsignedInt();

    byte[] data = ByteUtils.toByteArray(AuthMath.firstStepSecret(aAuth), 20);
    connection.writeProperty(new PropertyId<>(NearableProperty.AUTH_SEED), data,
        new Protocol.WriteCallback() {
          @Override
          public void onSuccess(Set<Packet.StatusType> statuses) {
            onSeedWriteComplete(connection, callback);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onFailure(exception);
          }
        });
  }

  private void onSeedWriteComplete(final DeviceConnectionInternal connection, final AuthCallback callback) {
    // Waits 500 ms after the seed write succeeds before reading the device's answer back from the
    // same property.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        connection.readProperty(
            new PropertyId<>(NearableProperty.AUTH_SEED),
            new Protocol.ReadCallback() {
              @Override
              public void onSuccess(byte[] response) {
                onSeedResponse(response, connection, callback);
              }

              @Override
              public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
              }
            });
      }
    }, 500);
  }

  private void onSeedResponse(byte[] seedResponse, final DeviceConnectionInternal connection, final AuthCallback callback) {
    // The response must hold at least four bytes; only the first four are used, read as
    // little-endian.
    bAuth = getUnsignedInt32(seedResponse);
    // The device id bytes are reversed before being interpreted as a MAC address.
    byte[] data = AuthMath.secondStepSecret(aAuth, bAuth,
        MacAddress.fromBytes(revertBytes(deviceId.toBytes())), key);

    connection.writeProperty(new PropertyId<>(NearableProperty.AUTH_VECTOR), data,
        new Protocol.WriteCallback() {
          @Override
          public void onSuccess(Set<Packet.StatusType> statuses) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                callback.onSuccess();
              }
            }, 500);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onFailure(exception);
          }
        });
  }

  /**
   * Reverses the array in place and returns the same array, so the caller's array is changed. For
   * example, {1, 2, 3} becomes {3, 2, 1}: the ends swap and i and j meet at the middle element.
   */
  public static byte[] revertBytes(byte[] macAddressBytes) {
    for (int i = 0, j = macAddressBytes.length - 1; i < j; i++, j--) {
      byte swap = macAddressBytes[i];
      macAddressBytes[i] = macAddressBytes[j];
      macAddressBytes[j] = swap;
    }
    return macAddressBytes;
  }

  /**
   * The sum is an int, so a top byte of 0x80 or above makes it negative. The long mask restores
   * the unsigned value: {0x78, 0x56, 0x34, 0x12} gives 0x12345678, and {0, 0, 0, 0x80} gives int
   * -2147483648, which becomes 2147483648L.
   */
  private static long getUnsignedInt32(byte[] value) {
    return (unsignedByteToInt(value[0])
        + (unsignedByteToInt(value[1]) << 8)
        + (unsignedByteToInt(value[2]) << 16)
        + (unsignedByteToInt(value[3]) << 24)) & 0xFFFFFFFFL;
  }

  /**
   * Strips sign extension, so byte -1 becomes 255.
   */
  private static int unsignedByteToInt(byte value) {
    return value & 0xFF;
  }
}
