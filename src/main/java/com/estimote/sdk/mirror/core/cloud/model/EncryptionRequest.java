/*
 * Gson request body wrapping a single EncryptedData under the JSON key encrypted_data.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class EncryptionRequest {

  @SerializedName("encrypted_data")
  public EncryptedData encryptedData;

}
