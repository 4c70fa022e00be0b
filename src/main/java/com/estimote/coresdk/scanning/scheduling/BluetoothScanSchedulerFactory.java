/*
 * Chooses the BluetoothScanScheduler implementation from the API level and the
 * FORCE_OLD_SCANNING_API flag, so callers get one interface on every platform. API 24 and above
 * gets ImmediateScheduler when the adapter supports batch scanning, and NougatScanScheduler when
 * it does not. API 21 to 23 gets LollipopScanScheduler. Lower levels, or any level with the flag
 * set, fall back to KitKatScanScheduler.
 */
package com.estimote.coresdk.scanning.scheduling;

import android.content.Context;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

public class BluetoothScanSchedulerFactory {
    public BluetoothScanScheduler getScanSchedulerForAndroidVersion(int apiVersion,
                                                                    Context context,
                                                                    AlarmManager alarmManager,
                                                                    BluetoothScannerAdapter bluetoothScannerAdapter,
                                                                    EstimoteScanParams scanParams,
                                                                    ThreadedHandler threadedHandler,
                                                                    SystemTime timer,
                                                                    BluetoothScanScheduler.ScannerCallback scanCallback) {
        // With the flag set, both version checks fail, so even a device at API 30 gets
        // KitKatScanScheduler.
        if (apiVersion >= 24 && !Flags.FORCE_OLD_SCANNING_API.isSet(context)) {
            if (bluetoothScannerAdapter.isBatchScanAvailable()) {
                // This branch passes on none of the callback, alarm manager, timer or scan params;
                // its only other input is a ScanCommandBuffer built with a 1500 ms delay.
                return new ImmediateScheduler(bluetoothScannerAdapter, new ScanCommandBuffer(threadedHandler, 1500));
            } else {
                return new NougatScanScheduler(threadedHandler, scanParams, bluetoothScannerAdapter, scanCallback, alarmManager, timer);
            }
        } else if (apiVersion >= 21 && !Flags.FORCE_OLD_SCANNING_API.isSet(context)) {
            return new LollipopScanScheduler(threadedHandler, scanParams, bluetoothScannerAdapter, scanCallback, alarmManager, timer);
        } else {
            return new KitKatScanScheduler(threadedHandler, scanParams, bluetoothScannerAdapter, scanCallback, alarmManager);
        }
    }
}
