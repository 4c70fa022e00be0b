package com.estimote.coresdk.common.internal.utils;

import com.estimote.coresdk.recognition.utils.MacAddress;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Challenge maths of the offline (no cloud) authentication with a device. The phone picks a random
 * number aAuth and sends it masked (first step); the device answers with its own number bAuth; the
 * phone then proves knowledge of the shared fixed key with a keyed hash over both numbers and the
 * device address (second step).
 */
public class AuthMath {

  /**
   * Key shared with devices of the first generation (and with every device in bootloader mode); a
   * value of the project's own.
   */
  public static final byte[] FIXED_KEY = {
      (byte) 0x36, (byte) 0xd2, (byte) 0x24, (byte) 0x96, (byte) 0xa5, (byte) 0x39, (byte) 0x83, (byte) 0x23,
      (byte) 0xbe, (byte) 0x11, (byte) 0x89, (byte) 0x5f, (byte) 0x7f, (byte) 0x97, (byte) 0x25, (byte) 0x52};

  /**
   * Key shared with devices running firmware 3 and later (a value of the project's own).
   */
  public static final byte[] NEW_FIXED_KEY = {
      (byte) 0x5a, (byte) 0x3c, (byte) 0x35, (byte) 0xd8, (byte) 0xd5, (byte) 0x85, (byte) 0xef, (byte) 0xa8,
      (byte) 0x9d, (byte) 0x42, (byte) 0x71, (byte) 0x17, (byte) 0x37, (byte) 0xd0, (byte) 0x7b, (byte) 0x41};

  /** A value of the project's own, as the keys are. */
  private static final long FIRST_STEP_MASK = 0x8d509eafL;
  private static final int SECRET_LENGTH = 16;
  private static final SecureRandom RANDOM = new SecureRandom();

  private AuthMath() {
  }

  /**
   * A random number in the unsigned 32-bit range.
   */
  public static long randomUnsignedInt() {
    return RANDOM.nextInt() & 0xffffffffL;
  }

  /**
   * The masked form of aAuth sent to the device, as the 32 bits a UINT32 characteristic carries.
   */
  public static int firstStepSecret(long aAuth) {
    return (int) ((aAuth ^ FIRST_STEP_MASK) & 0xffffffffL);
  }

  /**
   * HMAC-SHA256 under the key over aAuth and bAuth (each 4 bytes, little-endian) followed by the
   * address bytes, cut to 16 bytes.
   */
  public static byte[] secondStepSecret(long aAuth, long bAuth, MacAddress macAddress, byte[] key) {
    byte[] address = macAddress.toBytes();
    ByteBuffer message = ByteBuffer.allocate(8 + address.length).order(ByteOrder.LITTLE_ENDIAN);
    message.putInt((int) aAuth).putInt((int) bAuth).put(address);
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return Arrays.copyOf(mac.doFinal(message.array()), SECRET_LENGTH);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("HmacSHA256 is not available", e);
    }
  }
}
