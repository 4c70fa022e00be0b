package com.estimote.coresdk.recognition.utils;

import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.UUID;

/**
 * Well-known iBeacon identifiers of the vendor's beacons.
 */
public class EstimoteBeacons {

  /**
   * Default proximity UUID of the beacons (also used for beacons in bootloader mode).
   */
  public static final UUID ESTIMOTE_PROXIMITY_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");

  /**
   * Proximity UUID of phones acting as virtual beacons.
   */
  public static final UUID ESTIMOTE_IOS_PROXIMITY_UUID = UUID.fromString("8492E75F-4FD6-469D-B132-043FE94921D8");

  /**
   * A beacon in secure mode advertises a randomized UUID, major and minor that only the cloud can
   * map back. Its UUID starts with these 32 bits, which plain UUIDs set by owners never carry.
   */
  private static final long SECURE_UUID_MARKER = 0x3fc1cc5dL;

  private EstimoteBeacons() {
  }

  /**
   * True when the beacon advertises a randomized (secure) UUID; false for null.
   */
  public static boolean isSecureUUID(Beacon beacon) {
    return beacon != null
        && beacon.getProximityUUID() != null
        && (beacon.getProximityUUID().getMostSignificantBits() >>> 32) == SECURE_UUID_MARKER;
  }
}
