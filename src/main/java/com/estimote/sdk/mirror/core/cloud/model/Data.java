/*
 * Gson-mapped record holding an identifier, hardware revision and type, a Shadow, current and
 * pending Settings, and a StatusReport. Each field is read from and written to the JSON key named
 * in its @SerializedName annotation, so renaming a Java field leaves the wire format unchanged,
 * but editing the annotation string changes which key is used. No field is validated, and any key
 * missing from the JSON leaves its field null.
 */
package com.estimote.sdk.mirror.core.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class Data {

  @SerializedName("identifier")
  private String identifier;

  @SerializedName("shadow")
  private Shadow shadow;

  @SerializedName("hardware_revision")
  private String hardwareRevision;

  @SerializedName("hardware_type")
  private String hardwareType;

  @SerializedName("settings")
  private Settings settings;

  /**
   * Held apart from settings so a current and a pending Settings object can coexist; nothing here
   * merges or compares the two.
   */
  @SerializedName("pending_settings")
  private Settings pendingSettings;

  @SerializedName("status_report")
  private StatusReport statusReport;

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public Shadow getShadow() {
    return shadow;
  }

  public void setShadow(Shadow shadow) {
    this.shadow = shadow;
  }

  public String getHardwareRevision() {
    return hardwareRevision;
  }

  public void setHardwareRevision(String hardwareRevision) {
    this.hardwareRevision = hardwareRevision;
  }

  public String getHardwareType() {
    return hardwareType;
  }

  public void setHardwareType(String hardwareType) {
    this.hardwareType = hardwareType;
  }

  public Settings getSettings() {
    return settings;
  }

  public void setSettings(Settings settings) {
    this.settings = settings;
  }

  public Settings getPendingSettings() {
    return pendingSettings;
  }

  public void setPendingSettings(Settings pendingSettings) {
    this.pendingSettings = pendingSettings;
  }

  public StatusReport getStatusReport() {
    return statusReport;
  }

  public void setStatusReport(StatusReport statusReport) {
    this.statusReport = statusReport;
  }
}
