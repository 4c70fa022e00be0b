/*
 * Contract for a scanning module that callers configure with scan params and a listener, then
 * start, retune, wake and stop.
 */
package com.estimote.coresdk.scanning.module;

import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * Single scanning module that starts, stops and reschedules Bluetooth scans
 * through a {@link BluetoothScanScheduler}.
 */
public interface ScanningModule {

  void setListener(Listener listener);
  void startScanning(EstimoteScanParams scanParams);
  void changeCurrentScanPeriods(ScanPeriodData scan);
  void setScanRequestDelay(long scanRequestDelay);
  void stopScanning();
  void wakeup();
  boolean isScanning();
  void destroy();

  /**
   * Adds start and stop notices to the scheduler's per-scan callbacks, so one listener receives
   * both.
   */
  interface Listener extends BluetoothScanScheduler.ScannerCallback {
    void onScanStarted();
    void onScanStopped();
  }

}
