package com.estimote.coresdk.recognition.internal.estimators;

/**
 * Smooths the RSSI readings of one device.
 */
public interface RssiEstimator {
  /**
   * @param rssi      raw reading in dBm
   * @param timestamp time of the reading in milliseconds
   * @return estimated RSSI after this reading
   */
  int filter(int rssi, long timestamp);
}
