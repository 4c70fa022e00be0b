package com.estimote.sdk.mirror.context;

/**
 * Immutable RSSI interval, open at the minimum and closed at the maximum; the constructor rejects
 * a minimum above the maximum.
 */
public class RssiRange {

  public final int minRssi;

  public final int maxRssi;

  public RssiRange(int minRssi, int maxRssi) {
    // Equal bounds pass this check but make a range that inRange never accepts.
    if (minRssi > maxRssi)
      throw new IllegalArgumentException(
          "Min RSSI must be smaller than max RSSI: " + minRssi + " < " + maxRssi
      );

    this.minRssi = minRssi;
    this.maxRssi = maxRssi;
  }

  public boolean inRange(int rssi) {
    // Example: for the range (-80, -50), an RSSI of -80 is out and -50 is in.
    return rssi > minRssi && rssi <= maxRssi;
  }
}
