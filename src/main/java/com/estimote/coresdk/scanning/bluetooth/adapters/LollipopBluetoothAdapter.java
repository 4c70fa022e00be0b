/*
 * Scans through BluetoothLeScanner. start builds filters and settings from EstimoteScanParams, and
 * the ScanCallback turns each ScanResult, whether single or in a batch, into an onLeScan call with
 * a ScanRecord re-parsed from the raw bytes. The scanner is fetched through scannerIfOn on every
 * start, stop and flush, and that returns null unless the adapter is enabled and in STATE_ON.
 * Failures reach the scheduler through callback.onError.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.DeviceUtils;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Scans through android.bluetooth.le (API 21+). The LE scanner exists only while Bluetooth is on,
 * so it is looked up on every start and stop.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LollipopBluetoothAdapter implements BluetoothScannerAdapter {

  private final BluetoothAdapter bluetoothAdapter;
  private final BluetoothScanScheduler.ScannerCallback callback;

  /**
   * One instance serves startScan, stopScan and flushPendingScanResults, because the platform
   * matches the scan by its callback.
   */
  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      deliver(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      for (ScanResult result : results) {
        deliver(result);
      }
      // A batch counts as one finished scan cycle, reported after all its results.
      callback.onScanCycleCompleted();
    }

    @Override
    public void onScanFailed(int errorCode) {
      callback.onError(errorCode);
    }
  };

  LollipopBluetoothAdapter(BluetoothAdapter bluetoothAdapter, BluetoothScanScheduler.ScannerCallback callback) {
    this.bluetoothAdapter = bluetoothAdapter;
    this.callback = callback;
  }

  @Override
  public synchronized boolean start(EstimoteScanParams scanParams) {
    BluetoothLeScanner scanner = scannerIfOn();
    if (scanner == null) {
      L.d("Bluetooth is off, not starting scanning");
      return false;
    }
    try {
      // Hardware filters are used only when the controller can offload filtering and DeviceUtils
      // allows it. Otherwise the list is empty, which the platform treats as no filtering.
      List<ScanFilter> filters = bluetoothAdapter.isOffloadedFilteringSupported() && DeviceUtils.canUseHardwareFilters()
          ? scanParams.getFilterList().getFilters()
          : Collections.<ScanFilter>emptyList();
      // The settings are built knowing whether the controller can batch results.
      scanner.startScan(filters, scanParams.createScanSettings(isBatchScanAvailable()), scanCallback);
      return true;
    } catch (Exception e) {
      L.e("Unable to start scanning", e);
      // -1 marks an exception thrown while starting, apart from the codes that onScanFailed passes
      // on.
      callback.onError(-1);
      return false;
    }
  }

  @Override
  public synchronized void stop() {
    BluetoothLeScanner scanner = scannerIfOn();
    if (scanner == null) {
      return;
    }
    try {
      // Flushes first, so results the controller is still holding are delivered, and the cycle is
      // reported as completed, before the scan stops.
      flushBatchScan();
      scanner.stopScan(scanCallback);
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
    return bluetoothAdapter.isOffloadedScanBatchingSupported();
  }

  @Override
  public void flushBatchScan() {
    BluetoothLeScanner scanner = scannerIfOn();
    if (scanner != null && isBatchScanAvailable()) {
      scanner.flushPendingScanResults(scanCallback);
    }
  }

  private BluetoothLeScanner scannerIfOn() {
    // Both the enabled flag and STATE_ON are required, so a Bluetooth radio that is turning on or
    // off yields no scanner.
    if (!bluetoothAdapter.isEnabled() || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
      return null;
    }
    return bluetoothAdapter.getBluetoothLeScanner();
  }

  private void deliver(ScanResult result) {
    // Results without a scan record are dropped, because there are no bytes to parse.
    if (result.getScanRecord() == null) {
      return;
    }
    // Result times count nanoseconds from boot; the stack works in elapsed-realtime milliseconds.
    callback.onLeScan(result.getDevice(), result.getRssi(), ScanRecord.parseFromBytes(result.getScanRecord().getBytes()),
        TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()));
  }
}
