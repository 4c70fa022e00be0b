/*
 * Gson response body carrying an EncryptedData payload and a SessionKey, read from the
 * encrypted_data and session_key keys.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class EncryptionResponse {

  @SerializedName("encrypted_data")
  public EncryptedData encryptedData;

  @SerializedName("session_key")
  public SessionKey sessionKey;
}
