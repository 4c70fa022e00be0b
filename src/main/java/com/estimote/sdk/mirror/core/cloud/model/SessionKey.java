/*
 * Gson model pairing an EncryptedData payload with a nested Data that holds an id, a key string
 * and an expiration read from the JSON keys id, key and ex.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class SessionKey {
  @SerializedName("session_key")
  public Data data;

  @SerializedName("encrypted_data")
  public EncryptedData encryptedData;

  public static class Data {
    @SerializedName("id")
    public String id;

    @SerializedName("key")
    public String key;

    @SerializedName("ex")
    public Integer expiration;
  }
}
