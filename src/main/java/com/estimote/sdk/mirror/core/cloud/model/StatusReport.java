/*
 * Gson model exposing the "firmware_version" string, which is null when the JSON lacks that key.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class StatusReport {

  @SerializedName("firmware_version")
  private String firmwareVersion;

  public String getFirmwareVersion() {
    return firmwareVersion;
  }
}
