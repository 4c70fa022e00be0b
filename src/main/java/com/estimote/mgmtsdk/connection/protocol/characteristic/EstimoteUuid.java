package com.estimote.mgmtsdk.connection.protocol.characteristic;

import java.util.UUID;

/**
 * GATT services and characteristics of beacons that speak the characteristic protocol (one
 * characteristic per setting). Each service is xxxx0000, its characteristics xxxx0001 onwards.
 */
public class EstimoteUuid {

  /**
   * Vendor service with the beacon's own settings.
   */
  public static final UUID ESTIMOTE_SERVICE = UUID.fromString("3a1c0000-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID UUID_NORMAL_CHAR = UUID.fromString("3a1c0001-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID UUID_MOTION_CHAR = UUID.fromString("3a1c0002-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID MAJOR_CHAR = UUID.fromString("3a1c0003-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID MINOR_CHAR = UUID.fromString("3a1c0004-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID POWER_CHAR = UUID.fromString("3a1c0005-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID ADVERTISING_INTERVAL_CHAR = UUID.fromString("3a1c0006-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID BATTERY_CHAR = UUID.fromString("3a1c0007-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID TEMP_CHAR = UUID.fromString("3a1c0008-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID ACCELEROMETER_STATE_CHAR = UUID.fromString("3a1c0009-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID ACCELEROMETER_COUNTER_CHAR = UUID.fromString("3a1c000a-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID SERVICE_CONFIGURATION_CHAR = UUID.fromString("3a1c000b-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID REAL_ID = UUID.fromString("3a1c000c-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID EDDYSTONE_UID_NAMESPACE_CHAR = UUID.fromString("3a1c000d-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID EDDYSTONE_UID_INSTANCE_CHAR = UUID.fromString("3a1c000e-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID EDDYSTONE_URL_CHAR = UUID.fromString("3a1c000f-7d1e-4b6f-9a3e-c25d8f0b417a");

  /**
   * Offline authentication: the phone writes its masked number to the seed, the beacon answers with its own, the phone writes the keyed hash to the vector.
   */
  public static final UUID AUTH_SERVICE = UUID.fromString("3a2c0000-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID AUTH_SEED_CHAR = UUID.fromString("3a2c0001-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID AUTH_VECTOR_CHAR = UUID.fromString("3a2c0002-7d1e-4b6f-9a3e-c25d8f0b417a");

  /**
   * Software ("A3.2.0", "B1.4" in bootloader) and hardware ("D3.4") versions as text.
   */
  public static final UUID VERSION_SERVICE = UUID.fromString("3a3c0000-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID SOFTWARE_VERSION_CHAR = UUID.fromString("3a3c0001-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID HARDWARE_VERSION_CHAR = UUID.fromString("3a3c0002-7d1e-4b6f-9a3e-c25d8f0b417a");

  /**
   * Authentication through the cloud, for firmware 3.2 and later.
   */
  public static final UUID CLOUD_AUTH_SERVICE = UUID.fromString("3a4c0000-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID CLOUD_AUTH_LEVEL_CHAR = UUID.fromString("3a4c0001-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID CLOUD_AUTH_CHALLENGE_CHAR = UUID.fromString("3a4c0002-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID CLOUD_AUTH_VECTOR_CHANGE_CHAR = UUID.fromString("3a4c0003-7d1e-4b6f-9a3e-c25d8f0b417a");

  /**
   * Firmware upload: commands, data and responses.
   */
  public static final UUID OTA_SERVICE = UUID.fromString("3a5c0000-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID OTA_COMMAND = UUID.fromString("3a5c0001-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID OTA_DATA = UUID.fromString("3a5c0002-7d1e-4b6f-9a3e-c25d8f0b417a");
  public static final UUID OTA_RESPONSE = UUID.fromString("3a5c0003-7d1e-4b6f-9a3e-c25d8f0b417a");

  private EstimoteUuid() {
  }
}
