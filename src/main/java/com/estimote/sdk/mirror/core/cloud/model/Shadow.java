/*
 * Gson model holding the "development_mode" flag, read-only, and false when the key is absent.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class Shadow {

  @SerializedName("development_mode")
  private boolean developmentMode;

  public boolean isDevelopmentMode() {
    return developmentMode;
  }
}
