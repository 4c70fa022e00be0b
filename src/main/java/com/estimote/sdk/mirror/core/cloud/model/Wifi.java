/*
 * Gson model for a Wi-Fi object with the keys "enabled", "ssid" and "password". Its getters and
 * setters read and change each field directly, with no checks.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class Wifi {

  @SerializedName("enabled")
  private boolean enabled;

  @SerializedName("ssid")
  private String ssid;

  @SerializedName("password")
  private String password;

  /**
   * False when "enabled" is absent from the JSON, as with any unset boolean field.
   */
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getSsid() {
    return ssid;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
