package com.estimote.coresdk.scanning.scheduling;

import java.util.concurrent.TimeUnit;

/**
 * Android 7 blocks an app's scanning for a while when it starts more than five scans within 30
 * seconds. A cycle that stops and restarts the scanner must therefore last at least 6 s.
 */
class NougatScanSchedulerHelper {

  private static final long MAX_SCAN_STARTS_PER_WINDOW = 5;
  private static final long WINDOW_MILLIS = TimeUnit.SECONDS.toMillis(30);
  private static final long MIN_CYCLE_MILLIS = WINDOW_MILLIS / MAX_SCAN_STARTS_PER_WINDOW;

  /**
   * True when the scanner can be stopped during the wait of every cycle without exceeding the
   * start limit.
   */
  boolean isScanPeriodPossibleOnNougat(ScanPeriodData scanPeriodData) {
    return scanPeriodData.scanPeriodMillis + scanPeriodData.waitTimeMillis >= MIN_CYCLE_MILLIS;
  }

  /**
   * Lengthens the wait of a cycle that has one but is too short, so the cycle lasts 6 s; other
   * periods are returned as they are.
   */
  ScanPeriodData modifyScanPeriodsForNougat(ScanPeriodData scanPeriodData) {
    if (scanPeriodData.waitTimeMillis == 0 || isScanPeriodPossibleOnNougat(scanPeriodData)) {
      return scanPeriodData;
    }
    return new ScanPeriodData(scanPeriodData.scanPeriodMillis, MIN_CYCLE_MILLIS - scanPeriodData.scanPeriodMillis);
  }
}
