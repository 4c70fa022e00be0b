/*
 * Settings bytes paired with a compression flag; the array reference is stored as given, without
 * copying.
 */
package com.estimote.sdk.mirror.core.cloud.model;

public class EncryptedSettings {
  public final byte[] data;
  public final boolean compressed;

  public EncryptedSettings(byte[] data, boolean compressed) {
    this.data = data;
    this.compressed = compressed;
  }
}
