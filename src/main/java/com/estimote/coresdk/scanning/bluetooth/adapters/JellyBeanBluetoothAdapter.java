/*
 * Scans through the pre-Lollipop startLeScan API. Each raw advertisement is parsed into a
 * ScanRecord and passed to the scheduler's callback with the time it arrived. The scan params are
 * not used, batching is reported as unavailable, and flushBatchScan does nothing. start and stop
 * are synchronized.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;

/**
 * Scans through BluetoothAdapter.startLeScan, the only LE scanning API before Android 5. It has
 * no filters, settings or batching; the scheduler's alarms end every cycle.
 */
@SuppressWarnings("deprecation")
class JellyBeanBluetoothAdapter implements BluetoothScannerAdapter {

  private final BluetoothAdapter bluetoothAdapter;
  private final BluetoothScanScheduler.ScannerCallback callback;

  /**
   * The same callback instance is given to stopLeScan, which is how that call finds the scan to
   * end.
   */
  private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
      // Arrival time in milliseconds since boot, the same clock as the Lollipop adapter's
      // converted result times.
      callback.onLeScan(device, rssi, ScanRecord.parseFromBytes(scanRecord), SystemClock.elapsedRealtime());
    }
  };

  JellyBeanBluetoothAdapter(BluetoothAdapter bluetoothAdapter, BluetoothScanScheduler.ScannerCallback callback) {
    this.bluetoothAdapter = bluetoothAdapter;
    this.callback = callback;
  }

  @Override
  public synchronized boolean start(EstimoteScanParams scanParams) {
    // Returns false without scanning while Bluetooth is off, so the caller learns that no scan
    // runs.
    if (!bluetoothAdapter.isEnabled()) {
      L.d("Bluetooth is off, not starting scanning");
      return false;
    }
    return bluetoothAdapter.startLeScan(leScanCallback);
  }

  @Override
  public synchronized void stop() {
    try {
      // stopLeScan is called only while Bluetooth is enabled, and any exception is logged instead
      // of thrown to the caller.
      if (bluetoothAdapter.isEnabled()) {
        bluetoothAdapter.stopLeScan(leScanCallback);
      }
    } catch (Exception e) {
      L.wtf("BluetoothAdapter throws unexpected exception", e);
    }
  }

  @Override
  public void destroy() {
    stop();
  }

  @Override
  public boolean isBatchScanAvailable() {
    return false;
  }

  @Override
  public void flushBatchScan() {
  }
}
