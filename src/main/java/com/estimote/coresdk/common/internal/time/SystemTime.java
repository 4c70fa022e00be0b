package com.estimote.coresdk.common.internal.time;

import android.os.SystemClock;

/**
 * Clock used by the scanning and observation code, so tests can put another time source in its
 * place.
 */
public class SystemTime {

  /**
   * Wall-clock time in milliseconds since the epoch.
   */
  public long getCurrentEpochTime() {
    return System.currentTimeMillis();
  }

  /**
   * Milliseconds since boot, including deep sleep; the clock scan results are stamped with.
   */
  public long getElapsedRealtime() {
    return SystemClock.elapsedRealtime();
  }
}
