/*
 * Wraps a BluetoothScanScheduler chosen for the running SDK level and serves as its callback,
 * tracking whether scanning is on and the last accepted params. Start, stop and period changes go
 * to the scheduler. Scan results and cycle-complete events come back and are re-posted to the
 * listener on the ThreadedHandler's thread, while errors pass straight through. setListener must
 * precede startScanning and any callback, since the listener is used without a null check.
 */
package com.estimote.coresdk.scanning.module;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/** @hide */
class ScanningModuleImpl implements ScanningModule, BluetoothScanScheduler.ScannerCallback {
  private final static boolean DBG = false;

  private final ThreadedHandler handler;
  private final SystemTime timer;

  private final BluetoothScanScheduler bluetoothScanScheduler;
  private ScanningModule.Listener listener;
  private EstimoteScanParams lastScanParams;

  /**
   * Elapsed realtime of the last accepted start or finished cycle, used only to report how long a
   * cycle took.
   */
  private Long lastScanCycle;
  private boolean isScanning = false;

  ScanningModuleImpl(
      Context context,
      ThreadedHandler threadedHandler,
      SystemTime systemTime,
      AlarmManager alarmManager,
      EstimoteScanParams scanParams,
      BluetoothAdapterFactory btAdapterFactory,
      BluetoothScanSchedulerFactory scanSchedulerFactory) {

    handler = threadedHandler;
    timer = systemTime;
    lastScanCycle = 0L;
    // Seeding this from the constructor lets changeCurrentScanPeriods work before any
    // startScanning.
    lastScanParams = scanParams;

    // Both the adapter and the scheduler get the application context and this object as their
    // callback.
    bluetoothScanScheduler = scanSchedulerFactory.getScanSchedulerForAndroidVersion(Build.VERSION.SDK_INT, context.getApplicationContext(),
                                                                                    alarmManager,
                                                                                    btAdapterFactory.getAdapterForAndroidVersion(Build.VERSION.SDK_INT, context.getApplicationContext(), this),
                                                                                    scanParams, threadedHandler, systemTime, this);
  }

  @Override
  public void setListener(ScanningModule.Listener listener) {
    this.listener = listener;
  }

  @Override
  public void startScanning(final EstimoteScanParams scanParams) {
    // State changes only when the scheduler accepts the start; onScanStarted still fires when it
    // refuses but an earlier scan is already running.
    if (bluetoothScanScheduler.startOrRestart(scanParams)) {
      isScanning = true;
      lastScanCycle = timer.getElapsedRealtime();
      lastScanParams = scanParams;
    }
    if (isScanning) {
      listener.onScanStarted();
    }
  }

  @Override
  public void changeCurrentScanPeriods(ScanPeriodData scan) {
    // Only the periods change; type, region flag, filters and factory are copied from
    // lastScanParams, which itself stays unchanged.
    bluetoothScanScheduler
        .changeCurrentScanPeriods(new EstimoteScanParams(scan, lastScanParams.getScanType(),
                                                         lastScanParams.isInAnyRegion(),
                                                         lastScanParams.getFilterList(),
                                                         lastScanParams.getScanSettingsFactory()));
  }

  @Override
  public void setScanRequestDelay(long scanRequestDelay) {
    bluetoothScanScheduler.setScanRequestDelay(scanRequestDelay);
  }

  @Override
  public void stopScanning() {
    // A second stop is a no-op, and the listener is told before the flag is cleared.
    if (isScanning) {
      bluetoothScanScheduler.stop();
      listener.onScanStopped();
      isScanning = false;
    }
  }

  @Override
  public void wakeup() {
    // An external wakeup is handed to the scheduler as a system alarm tick.
    bluetoothScanScheduler.onAlarmTick(BluetoothScanScheduler.AlarmType.SYSTEM_ALARM);
  }

  @Override
  public boolean isScanning() {
    return isScanning;
  }

  @Override
  public void destroy() {
    // isScanning and the listener are left untouched here.
    bluetoothScanScheduler.destroy();
    L.d(DBG, "Scanning module destroyed.");
  }

  @Override
  public void onLeScan(final BluetoothDevice device, final int rssi, final ScanRecord scanRecord, final long timestampNano) {
    // Hops onto the handler thread; once that thread has quit, results are dropped.
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onLeScan(device, rssi, scanRecord, timestampNano);
      }
    });
  }

  @Override
  public void onScanCycleCompleted() {
    // Timing is taken on the calling thread, before the hop.
    final long newTime = timer.getElapsedRealtime();
    L.d(DBG, "Scan cycle completed after " + (newTime - lastScanCycle) + " ms");
    lastScanCycle = newTime;

    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onScanCycleCompleted();
      }
    });
  }

  @Override
  public void onError(int errorCode) {
    // Unlike the other two callbacks, errors reach the listener on the calling thread.
    listener.onError(errorCode);
  }
}
