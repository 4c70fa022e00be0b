/*
 * Static helpers for matching Beacon packets to regions and for estimating distance.
 * computeAccuracy turns an RSSI and a reference transmit power into meters through a power curve.
 * proximityFromAccuracy then sorts that value into unknown, immediate, near or far. Nearables skip
 * the distance step and are bucketed directly from RSSI.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.utils.Proximity;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.packets.Nearable;

public class RegionUtils {

  public static boolean isBeaconInRegion(Beacon packet, BeaconRegion region) {
    // A null UUID, major or minor in the region acts as a wildcard, so a region with only a UUID
    // matches every packet with that UUID.
    return (region.getProximityUUID() == null || packet.getProximityUUID().equals(region.getProximityUUID()))
        && (region.getMajor() == null || packet.getMajor() == region.getMajor())
        && (region.getMinor() == null || packet.getMinor() == region.getMinor());
  }

  /**
   * Returns accuracy in meters.
   */
  public static double computeAccuracy(Beacon beacon) {
    return computeAccuracy(beacon.getRssi(), beacon.getMeasuredPower());
  }

  public static double computeAccuracy(Eddystone eddystone) {
    return computeAccuracy(eddystone.rssi, eddystone.calibratedTxPower - 41);
  }

  public static double computeAccuracy(EstimoteLocation estimoteLocation) {
    return computeAccuracy(estimoteLocation.rssi, estimoteLocation.txPower);
  }

  /**
   * Returns accuracy in meters.
   */
  public static double computeAccuracy(int rssi, int txPower) {
    // An RSSI of 0 returns -1, which proximityFromAccuracy maps to UNKNOWN.
    if (rssi == 0) {
      return -1.0;
    }

    // Example: rssi -59 and txPower -59 give ratio 1.0, so the first branch applies; r^3 = 205379,
    // 205379 % 10 = 9, 9/150 = 0.06, correction 1.02, accuracy 1.02 m, which is NEAR.
    double ratio = rssi * 1.0 / txPower;
    double r = Math.abs(rssi);
    // The modulo stays in [0, 10), so the correction ranges from 0.96 up to just under 1.0267.
    double rssiCorrection = 0.96 + Math.pow(r, 3) % 10 / 150;

    double accuracy = (ratio <= 1.0) ? Math.pow(ratio, 9.98) * rssiCorrection
                                     : (0.103 + 0.89978 * Math.pow(ratio, 7.71)) * rssiCorrection;

    return accuracy;
  }

  public static Proximity proximityFromAccuracy(double accuracy) {
    // Bounds: exactly 0.5 is NEAR, exactly 3.0 is still NEAR, and anything above 3.0 is FAR.
    if (accuracy < 0.0) {
      return Proximity.UNKNOWN;
    } else if (accuracy < 0.5) {
      return Proximity.IMMEDIATE;
    } else if (accuracy <= 3.0) {
      return Proximity.NEAR;
    } else {
      return Proximity.FAR;
    }
  }

  public static Proximity computeProximity(Beacon beacon) {
    return proximityFromAccuracy(computeAccuracy(beacon));
  }

  public static Proximity computeProximity(Eddystone eddystone) {
    return proximityFromAccuracy(computeAccuracy(eddystone));
  }

  public static Proximity computeProximity(EstimoteLocation estimoteLocation) {
    return proximityFromAccuracy(computeAccuracy(estimoteLocation));
  }

  public static Proximity computeProximity(Nearable nearable) {
    // Exactly -85 counts as IMMEDIATE, exactly -95 as NEAR, and -96 or lower as FAR.
    if (nearable.rssi >= -85) {
      return Proximity.IMMEDIATE;
    } else if (nearable.rssi >= -95) {
      return Proximity.NEAR;
    } else {
      return Proximity.FAR;
    }
  }

  /**
   * Null or non-numeric input returns 0, so a caller cannot tell a bad value apart from a real
   * "0".
   */
  public static int parseInt(String value) {
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
