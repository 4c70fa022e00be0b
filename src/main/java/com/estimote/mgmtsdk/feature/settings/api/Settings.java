/*
 * Groups a device's settings into public, final category objects, all built in the constructor
 * from one shared DeviceSettingBuilder, so callers reach each setting through its category field.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.MeshSettings;
import com.estimote.mgmtsdk.feature.settings.StorageManager;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * API for reading and changing device's settings.
 */
public class Settings {

  public final DeviceInfo deviceInfo;
  public final Beacon beacon;
  public final Eddystone eddystone;
  public final Sensors sensors;
  public final Gpio gpio;
  public final Power power;
  public final Other other;
  public final EstimotePackets estimote;
  public final Nfc nfc;
  public final StorageManager storage;
  public final MeshSettings meshSettings;

  public Settings(DeviceSettingBuilder setting) {
    deviceInfo = new DeviceInfo(setting);
    beacon = new Beacon(setting);
    eddystone = new Eddystone(setting);
    sensors = new Sensors(setting);
    gpio = new Gpio(setting);
    power = new Power(setting);
    other = new Other(setting);
    estimote = new EstimotePackets(setting);
    nfc = new Nfc(setting);
    // Unlike the other fields, storage is built directly from the builder: a builder for the
    // STORAGE id, given default read and write, then buildStorage yields a StorageManager.
    storage = setting.newBuilder(SettingId.STORAGE)
        .defaultRead()
        .defaultWrite()
        .buildStorage();
    meshSettings = new MeshSettings(setting);
  }
}
