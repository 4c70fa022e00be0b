package com.estimote.coresdk.recognition.packets;

/**
 * Kind of a recognised advertisement packet. {@link #text} is the stable name used in packet keys.
 */
public enum PacketType {
  /**
   * iBeacon packet; parsed beacons carry this type.
   */
  IBEACON("ibeacon"),
  /**
   * The iBeacon packet under the name the app uses for a beacon's default broadcasting scheme.
   */
  ESTIMOTE_DEFAULT("estimote_default"),
  EDDYSTONE_UID("eddystone_uid"),
  EDDYSTONE_URL("eddystone_url"),
  EDDYSTONE_TELEMETRY("eddystone_telemetry"),
  EDDYSTONE_EID("eddystone_eid"),
  /**
   * Eddystone frame that is none of the kinds above.
   */
  EDDYSTONE_GENERAL("eddystone_general"),
  ESTIMOTE_LOCATION("estimote_location"),
  ESTIMOTE_TELEMETRY("estimote_telemetry"),
  NEARABLE("nearable"),
  MIRROR("mirror"),
  CONFIGURABLE_DEVICE("configurable_device");

  public final String text;

  PacketType(String text) {
    this.text = text;
  }
}
