/*
 * Counts consecutive weak readings; the count persists between calls, so one instance should serve
 * one reading stream.
 */
package com.estimote.sdk.mirror.core.connection;

public class SimpleDisconnectionPolicy implements DisconnectionPolicy {

  private int outOfRangeThreshold = -100;
  private int outOfRangeCountThreshold = 10;

  private int outOfRangeCount = 0;

  @Override
  public boolean shouldDisconnect(int rssi) {

    if (rssi < outOfRangeThreshold) {
      outOfRangeCount++;
    } else {
      outOfRangeCount = 0;
    }

    // Needs more than ten consecutive readings below -100. The eleventh returns true, and any
    // reading of -100 or higher resets the count to zero.
    return outOfRangeCount > outOfRangeCountThreshold;
  }
}
