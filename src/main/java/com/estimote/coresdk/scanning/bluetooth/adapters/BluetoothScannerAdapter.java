package com.estimote.coresdk.scanning.bluetooth.adapters;

import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;

/**
 * Thin layer over the platform's BLE scanning API. Results go to the
 * BluetoothScanScheduler.ScannerCallback given when the adapter is built.
 */
public interface BluetoothScannerAdapter {

  /**
   * @return true when the scan was started
   */
  boolean start(EstimoteScanParams scanParams);

  void stop();

  void destroy();

  /**
   * True when the controller can hold results and hand them over in batches.
   */
  boolean isBatchScanAvailable();

  /**
   * Delivers batched results held by the controller now.
   */
  void flushBatchScan();
}
