/*
 * Gson model for the "general" JSON object; general stays null when that key is absent.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class Settings {

  @SerializedName("general")
  private General general;

  public General getGeneral() {
    return general;
  }

  public void setGeneral(General general) {
    this.general = general;
  }
}
