/*
 * Gson-mapped payload with key type, key id, data string and compressed flag; the boxed fields
 * stay null when their JSON keys are absent.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class EncryptedData {

  @SerializedName("key_type")
  public String keyType;

  @SerializedName("key_id")
  public Integer keyId;

  @SerializedName("data")
  public String data;

  @SerializedName("compressed")
  public Boolean compressed;

}
