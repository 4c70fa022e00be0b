/*
 * Defines a closed set of typed keys for device settings and reads values out of a map keyed by
 * them. Each public constant pairs a name string with the value type T that its entries hold. get
 * turns the map's untyped Object back into T, or falls back to a default the caller gives. The
 * private constructor keeps the set limited to these constants, and since equals is not
 * overridden, two ids match only when they are the same constant object. Within the class, the
 * name is read only by toString.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import android.location.Location;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;
import com.estimote.mgmtsdk.feature.settings.api.ScheduledPeriod;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Identifies one device setting independently of the protocol that carries it; T is the type of
 * its value. Instances are the constants below and compare by identity, so they serve as map keys.
 */
public class SettingId<T> {


  /**
   * Version-typed ids: get returns a Version, so a caller can order what it reads with
   * Version.compareTo; for example, a read of 4.13.0 sorts after new Version(4, 2).
   */
  public static final SettingId<Version> APPLICATION_VERSION = new SettingId<>("APPLICATION_VERSION");
  public static final SettingId<Version> BOOTLOADER_VERSION = new SettingId<>("BOOTLOADER_VERSION");

  /**
   * String-typed ids: get only casts, and nothing here checks the text's length or format, so
   * whatever String the map holds comes back as is, and an absent entry yields the caller's
   * default.
   */
  public static final SettingId<String> HARDWARE_VERSION = new SettingId<>("HARDWARE_VERSION");
  /**
   * Commit hashes are plain Strings, so unlike the Version ids above they carry no ordering.
   */
  public static final SettingId<String> APPLICATION_GIT_COMMIT_HASH = new SettingId<>("APPLICATION_GIT_COMMIT_HASH");
  public static final SettingId<String> BOOTLOADER_GIT_COMMIT_HASH = new SettingId<>("BOOTLOADER_GIT_COMMIT_HASH");
  public static final SettingId<String> COLOR = new SettingId<>("COLOR");
  public static final SettingId<String> OWNER = new SettingId<>("OWNER");
  public static final SettingId<String> FORM_FACTOR = new SettingId<>("FORM_FACTOR");
  public static final SettingId<String> NAME = new SettingId<>("NAME");
  public static final SettingId<String> INDOOR_LOCATION_ID = new SettingId<>("INDOOR_LOCATION_ID");
  public static final SettingId<String> INDOOR_LOCATION_NAME = new SettingId<>("INDOOR_LOCATION_NAME");
  public static final SettingId<String> EDDYSTONE_UID_NAMESPACE_ID = new SettingId<>("EDDYSTONE_UID_NAMESPACE_ID");
  public static final SettingId<String> EDDYSTONE_UID_INSTANCE_ID = new SettingId<>("EDDYSTONE_UID_INSTANCE_ID");
  public static final SettingId<String> EDDYSTONE_URL_DATA = new SettingId<>("EDDYSTONE_URL_DATA");
  public static final SettingId<String> EDDYSTONE_EID_IDENTITY_KEY = new SettingId<>("EDDYSTONE_EID_IDENTITY_KEY");
  public static final SettingId<String> EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE = new SettingId<>("EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE");
  public static final SettingId<String> NEARABLE_EDDYSTONE_URL = new SettingId<>("NEARABLE_EDDYSTONE_URL");
  public static final SettingId<String> LINK_NETWORK_DOMAIN_NAME = new SettingId<>("LINK_NETWORK_DOMAIN_NAME");
  public static final SettingId<String> SECURE_MONITORING_SEED = new SettingId<>("SECURE_MONITORING_SEED");
  public static final SettingId<String> MESH_NET_KEY = new SettingId<>("MESH_NET_KEY");

  /**
   * Integer-typed ids come back boxed: when the map lacks the key and the default is null, get
   * returns null, and assigning that to an int throws NullPointerException, so pass a non-null
   * default such as 0 when the result is unboxed.
   */
  public static final SettingId<Integer> CONNECTIVITY_TX_POWER = new SettingId<>("CONNECTIVITY_TX_POWER");
  public static final SettingId<Integer> CONNECTIVITY_ADVERTISING_INTERVAL = new SettingId<>("CONNECTIVITY_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> MOTION_ONLY_ADVERTISING_DELAY = new SettingId<>("MOTION_ONLY_ADVERTISING_DELAY");
  public static final SettingId<Integer> BATTERY_PERCENTAGE_VALUE = new SettingId<>("BATTERY_PERCENTAGE_VALUE");
  public static final SettingId<Integer> UPTIME_IN_SECONDS = new SettingId<>("UPTIME_IN_SECONDS");
  public static final SettingId<Integer> ESTIMATED_BATTERY_LIFETIME = new SettingId<>("ESTIMATED_BATTERY_LIFETIME");
  public static final SettingId<Integer> EVENT_LOG_COUNT = new SettingId<>("EVENT_LOG_COUNT");
  /**
   * Generic advertiser instances 0, 1 and 2 each have four ids: TX power and advertising interval
   * here, plus a Boolean enable id and a byte[] advertising data id further down. The index is
   * baked into the constant, not passed as a parameter.
   */
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_0_TX_POWER = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_TX_POWER");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_1_TX_POWER = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_TX_POWER");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_2_TX_POWER = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_TX_POWER");
  public static final SettingId<Integer> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL");
  /**
   * EDDYSTONE_UID, URL, TLM and EID each have an interval id and a TX power id here, plus a
   * Boolean enable id below, so each of these frame types is set through three separate keys.
   */
  public static final SettingId<Integer> EDDYSTONE_UID_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_UID_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_UID_TX_POWER = new SettingId<>("EDDYSTONE_UID_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_URL_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_URL_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_URL_TX_POWER = new SettingId<>("EDDYSTONE_URL_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_TLM_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_TLM_TX_POWER = new SettingId<>("EDDYSTONE_TLM_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_EID_ADVERTISING_INTERVAL = new SettingId<>("EDDYSTONE_EID_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> EDDYSTONE_EID_TX_POWER = new SettingId<>("EDDYSTONE_EID_TX_POWER");
  public static final SettingId<Integer> EDDYSTONE_EID_ROTATION_PERIOD_SCALER = new SettingId<>("EDDYSTONE_EID_ROTATION_PERIOD_SCALER");
  public static final SettingId<Integer> IBEACON_TX_POWER = new SettingId<>("IBEACON_TX_POWER");
  public static final SettingId<Integer> IBEACON_ADVERTISING_INTERVAL = new SettingId<>("IBEACON_ADVERTISING_INTERVAL");
  /**
   * Major and minor are held as Integer, and get applies no range limit, so any bound on them
   * comes from the code that filled the map.
   */
  public static final SettingId<Integer> IBEACON_MAJOR = new SettingId<>("IBEACON_MAJOR");
  public static final SettingId<Integer> IBEACON_MINOR = new SettingId<>("IBEACON_MINOR");
  public static final SettingId<Integer> IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER = new SettingId<>("IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER");
  public static final SettingId<Integer> LOCATION_TX_POWER = new SettingId<>("LOCATION_TX_POWER");
  public static final SettingId<Integer> LOCATION_ADVERTISING_INTERVAL = new SettingId<>("LOCATION_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> TELEMETRY_TX_POWER = new SettingId<>("TELEMETRY_TX_POWER");
  public static final SettingId<Integer> TELEMETRY_ADVERTISING_INTERVAL = new SettingId<>("TELEMETRY_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> MESH_TX_POWER = new SettingId<>("MESH_TX_POWER");
  public static final SettingId<Integer> MESH_ADVERTISING_INTERVAL = new SettingId<>("MESH_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> MESH_SETTINGS_VERSION = new SettingId<>("MESH_SETTINGS_VERSION");
  public static final SettingId<Integer> MESH_NET_ID = new SettingId<>("MESH_NET_ID");
  public static final SettingId<Integer> MESH_HOP_COUNT = new SettingId<>("MESH_HOP_COUNT");
  public static final SettingId<Integer> LINK_NETWORK_TX_POWER = new SettingId<>("LINK_NETWORK_TX_POWER");
  public static final SettingId<Integer> LINK_NETWORK_ADVERTISING_INTERVAL = new SettingId<>("LINK_NETWORK_ADVERTISING_INTERVAL");
  public static final SettingId<Integer> LINK_NETWORK_WEB_LINK_ID = new SettingId<>("LINK_NETWORK_WEB_LINK_ID");
  public static final SettingId<Integer> SECURE_MONITORING_KRPS = new SettingId<>("SECURE_MONITORING_KRPS");
  public static final SettingId<Integer> SECURE_MONITORING_PRPS = new SettingId<>("SECURE_MONITORING_PRPS");
  public static final SettingId<Integer> NEARABLE_INTERVAL = new SettingId<>("NEARABLE_INTERVAL");
  public static final SettingId<Integer> NEARABLE_TX_POWER = new SettingId<>("NEARABLE_TX_POWER");
  public static final SettingId<Integer> NEARABLE_MAJOR = new SettingId<>("NEARABLE_MAJOR");
  public static final SettingId<Integer> NEARABLE_MINOR = new SettingId<>("NEARABLE_MINOR");

  /**
   * Boolean-typed ids: as with Integer, a null default and no entry yield null, and testing that
   * in an if unboxes it and throws NullPointerException; Boolean.FALSE as the default avoids this.
   */
  public static final SettingId<Boolean> IBEACON_ENABLE = new SettingId<>("IBEACON_ENABLE");
  public static final SettingId<Boolean> IBEACON_SECURE_UUID_ENABLE = new SettingId<>("IBEACON_SECURE_UUID_ENABLE");
  public static final SettingId<Boolean> IBEACON_MOTION_UUID_ENABLE = new SettingId<>("IBEACON_MOTION_UUID_ENABLE");
  public static final SettingId<Boolean> IBEACON_NON_STRICT_MODE = new SettingId<>("IBEACON_NON_STRICT_MODE");
  public static final SettingId<Boolean> EDDYSTONE_UID_ENABLE = new SettingId<>("EDDYSTONE_UID_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_URL_ENABLE = new SettingId<>("EDDYSTONE_URL_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_TLM_ENABLE = new SettingId<>("EDDYSTONE_TLM_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_EID_ENABLE = new SettingId<>("EDDYSTONE_EID_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_CONFIGURATION_SERVICE_ENABLE = new SettingId<>("EDDYSTONE_CONFIGURATION_SERVICE_ENABLE");
  public static final SettingId<Boolean> EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG = new SettingId<>("EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG");
  /**
   * These two names end in _EN rather than _ENABLE. The string passed matches the field name here
   * as in every constant of this class, so toString prints TELEMETRY_EN.
   */
  public static final SettingId<Boolean> TELEMETRY_EN = new SettingId<>("TELEMETRY_EN");
  public static final SettingId<Boolean> LOCATION_EN = new SettingId<>("LOCATION_EN");
  public static final SettingId<Boolean> GENERIC_ADVERTISER_INSTANCE_0_ENABLE = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_ENABLE");
  public static final SettingId<Boolean> GENERIC_ADVERTISER_INSTANCE_1_ENABLE = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_ENABLE");
  public static final SettingId<Boolean> GENERIC_ADVERTISER_INSTANCE_2_ENABLE = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_ENABLE");
  public static final SettingId<Boolean> MOTION_DETECTION_ENABLE = new SettingId<>("MOTION_DETECTION_ENABLE");
  public static final SettingId<Boolean> MOTION_STATE = new SettingId<>("MOTION_STATE");
  public static final SettingId<Boolean> MOTION_ONLY_ADVERTISING_ENABLE = new SettingId<>("MOTION_ONLY_ADVERTISING_ENABLE");
  public static final SettingId<Boolean> FLIP_TO_SLEEP_ENABLE = new SettingId<>("FLIP_TO_SLEEP_ENABLE");
  public static final SettingId<Boolean> SMART_POWER_MODE_ENABLE = new SettingId<>("SMART_POWER_MODE_ENABLE");
  public static final SettingId<Boolean> DARK_TO_SLEEP_ENABLE = new SettingId<>("DARK_TO_SLEEP_ENABLE");
  public static final SettingId<Boolean> SCHEDULED_ADVERTISING_ENABLE = new SettingId<>("SCHEDULED_ADVERTISING_ENABLE");
  public static final SettingId<Boolean> GPIO_INTERRUPT_ENABLE = new SettingId<>("GPIO_INTERRUPT_ENABLE");
  public static final SettingId<Boolean> REFLECT_GPIO_0_STATE_ON_LED = new SettingId<>("REFLECT_GPIO_0_STATE_ON_LED");
  public static final SettingId<Boolean> SHAKE_TO_CONNECT_ENABLE = new SettingId<>("SHAKE_TO_CONNECT_ENABLE");
  public static final SettingId<Boolean> NEAR_TO_CONNECT_ENABLE = new SettingId<>("NEAR_TO_CONNECT_ENABLE");
  public static final SettingId<Boolean> DEVELOPMENT_MODE = new SettingId<>("DEVELOPMENT_MODE");
  public static final SettingId<Boolean> MESH_SETTINGS_SYNC_ENABLE = new SettingId<>("MESH_SETTINGS_SYNC_ENABLE");
  public static final SettingId<Boolean> MESH_FIRMWARE_SYNC_ENABLE = new SettingId<>("MESH_FIRMWARE_SYNC_ENABLE");
  public static final SettingId<Boolean> MESH_FIRMWARE_PROPAGATE_CMD = new SettingId<>("MESH_FIRMWARE_PROPAGATE_CMD");
  public static final SettingId<Boolean> MESH_NEARABLES_SCAN_ENABLE = new SettingId<>("MESH_NEARABLES_SCAN_ENABLE");
  public static final SettingId<Boolean> LINK_NETWORK_ENABLE = new SettingId<>("LINK_NETWORK_ENABLE");
  public static final SettingId<Boolean> SECURE_MONITORING_ENABLE = new SettingId<>("SECURE_MONITORING_ENABLE");

  /**
   * Float-typed ids: get returns the stored Float unchanged, with no rounding or unit conversion.
   */
  public static final SettingId<Float> BATTERY_VOLTAGE_VALUE = new SettingId<>("BATTERY_VOLTAGE_VALUE");
  public static final SettingId<Float> TEMPERATURE_VALUE = new SettingId<>("TEMPERATURE_VALUE");
  public static final SettingId<Float> TEMPERATURE_OFFSET = new SettingId<>("TEMPERATURE_OFFSET");
  public static final SettingId<Float> AMBIENT_LIGHT_VALUE = new SettingId<>("AMBIENT_LIGHT_VALUE");
  public static final SettingId<Float> DARK_TO_SLEEP_THRESHOLD = new SettingId<>("DARK_TO_SLEEP_THRESHOLD");
  public static final SettingId<Float> PRESSURE_VALUE = new SettingId<>("PRESSURE_VALUE");

  /**
   * A stored value must be a Byte object. A boxed Integer put in the map would pass the unchecked
   * cast inside get and fail with ClassCastException only where the caller uses the result as a
   * Byte.
   */
  public static final SettingId<Byte> GPIO_PORT_DATA = new SettingId<>("GPIO_PORT_DATA");
  public static final SettingId<Byte> LINK_NETWORK_MEASUREMENT_PERIOD = new SettingId<>("LINK_NETWORK_MEASUREMENT_PERIOD");

  /**
   * byte[] ids: get casts and returns the array object held in the map, so writing into the
   * returned array changes that same map entry.
   */
  public static final SettingId<byte[]> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA");
  public static final SettingId<byte[]> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA");
  public static final SettingId<byte[]> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA = new SettingId<>("GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA");
  public static final SettingId<byte[]> EVENT_LOG = new SettingId<>("EVENT_LOG");

  /**
   * java.util.UUID is immutable, so a UUID returned by get can be kept and passed on without
   * copying.
   */
  public static final SettingId<UUID> IBEACON_UUID = new SettingId<>("IBEACON_UUID");
  public static final SettingId<UUID> IBEACON_MOTION_UUID = new SettingId<>("IBEACON_MOTION_UUID");
  public static final SettingId<UUID> NEARABLE_UUID = new SettingId<>("NEARABLE_UUID");

  /**
   * Each MAC id is its own key, so the map can hold EDDYSTONE_MAC without IBEACON_MAC, and get on
   * the absent one returns the default.
   */
  public static final SettingId<MacAddress> EDDYSTONE_MAC = new SettingId<>("EDDYSTONE_MAC");
  public static final SettingId<MacAddress> IBEACON_MAC = new SettingId<>("IBEACON_MAC");
  public static final SettingId<MacAddress> TELEMETRY_MAC = new SettingId<>("TELEMETRY_MAC");
  public static final SettingId<MacAddress> LINK_NETWORK_MAC = new SettingId<>("LINK_NETWORK_MAC");

  /**
   * Pins 0 to 3 each have their own config id; the pin is chosen by picking the constant, for
   * example GPIO_NUMBER_2_CONFIG for pin 2.
   */
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_0_CONFIG = new SettingId<>("GPIO_NUMBER_0_CONFIG");
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_1_CONFIG = new SettingId<>("GPIO_NUMBER_1_CONFIG");
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_2_CONFIG = new SettingId<>("GPIO_NUMBER_2_CONFIG");
  public static final SettingId<Gpio.PinConfig> GPIO_NUMBER_3_CONFIG = new SettingId<>("GPIO_NUMBER_3_CONFIG");

  /**
   * For the ids from here on, the type argument alone tells a caller what class get returns; for
   * example, SCHEDULED_ADVERTISING_PERIOD.get(values, null) is typed ScheduledPeriod.
   */
  public static final SettingId<ConditionalBroadcasting> CONDITIONAL_BROADCASTING = new SettingId<>("CONDITIONAL_BROADCASTING");

  public static final SettingId<NearableMode> NEARABLE_BROADCASTING_SCHEME = new SettingId<>("NEARABLE_BROADCASTING_SCHEME");

  public static final SettingId<ScheduledPeriod> SCHEDULED_ADVERTISING_PERIOD = new SettingId<>("SCHEDULED_ADVERTISING_PERIOD");

  /**
   * Date is mutable, and get returns the stored object itself, so changing the returned Date
   * changes the value held in the map.
   */
  public static final SettingId<Date> UTC_TIME = new SettingId<>("UTC_TIME");

  public static final SettingId<EstimoteNdefMessage> NFC_DATA = new SettingId<>("NFC_DATA");

  /**
   * For collection types, the cast inside get cannot check element types because generics are
   * erased at run time. A list holding non-Integer elements is returned without error and fails
   * only when an element is read as an Integer.
   */
  public static final SettingId<List<Integer>> MAGNETOMETER_CALIBRATION_DATA = new SettingId<>("MAGNETOMETER_CALIBRATION_DATA");

  public static final SettingId<List<String>> MESH_SETTINGS_LIST = new SettingId<>("MESH_SETTINGS_LIST");

  /**
   * get returns the Set stored in the map itself; whether it can be modified depends on the Set
   * implementation that was put there.
   */
  public static final SettingId<Set<String>> TAGS = new SettingId<>("TAGS");

  /**
   * android.location.Location is mutable, so, as with Date, changes to the returned object show in
   * the map's entry.
   */
  public static final SettingId<Location> GEO_LOCATION = new SettingId<>("GEO_LOCATION");

  /**
   * The string-to-string map comes back as the same object the outer map holds, without being
   * copied by get.
   */
  public static final SettingId<Map<String, String>> STORAGE = new SettingId<>("STORAGE");

  /**
   * Label used only by toString. It plays no part in equality or hashing, so two ids with equal
   * text would still be different keys.
   */
  private final String name;

  /**
   * Private, so the constants above are the only instances, and identity comparison is enough for
   * lookups in a map keyed by SettingId.
   */
  private SettingId(String name) {
    this.name = name;
  }

  /**
   * The value stored under this id in a map read from the device, or the default when it is absent.
   */
  @SuppressWarnings("unchecked")
  public T get(Map<SettingId, Object> values, T defaultValue) {
    // In a hash-based map, this lookup relies on the equals and hashCode inherited from Object,
    // that is identity, so only the constant itself finds its entry.
    Object value = values.get(this);
    // A key that is present with a null value is treated like a missing key; for example,
    // IBEACON_MAJOR.get(values, 0) returns 0 when values has no major. The cast is unchecked, so a
    // wrong-typed value is not caught here but where the caller uses the result.
    return value != null ? (T) value : defaultValue;
  }

  /**
   * Returns the constant's label, so a map keyed by SettingId prints entries such as
   * IBEACON_UUID=..., because a map's toString calls each key's toString.
   */
  @Override
  public String toString() {
    return name;
  }
}
