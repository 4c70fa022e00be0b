/*
 * Gson-mapped wrapper holding only a Wifi object under the wifi JSON key; it stays null when that
 * key is absent.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class General {

  @SerializedName("wifi")
  private Wifi wifi;

  public Wifi getWifi() {
    return wifi;
  }

  public void setWifi(Wifi wifi) {
    this.wifi = wifi;
  }
}
