package com.estimote.coresdk.scanning.scheduling;

import android.bluetooth.BluetoothDevice;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;

/**
 * Schedules Bluetooth scanning to start and stop according to scan params provided.
 * It handles all affairs related to waking up app when it's in background via alarms.
 */
public interface BluetoothScanScheduler {
    /**
     * Changes current scan periods.
     * @param scanParams EstimoteScanParams with new ScanPeriodData
     */
    void changeCurrentScanPeriods(EstimoteScanParams scanParams);

    /**
     * Start BLE scanning according to ScanPeriodData provided.
     * @param scanParams EstimoteScanParams
     * @return if Bluetooth scanning has started
     */
    boolean startOrRestart(EstimoteScanParams scanParams);

    /**
     * Stop Bluetooth scanning.
     */
    void stop();

    /**
     * Stops and destroys all resources used by cycles
     */
    void destroy();

    /**
     * Callbacks receiving scan results, errors and completed scan cycles.
     */
    interface ScannerCallback {
        /**
         * Called when a scan cycle has completed.
         */
        void onScanCycleCompleted();

        /**
         * Called when BLE advertisement package is found.
         *
         * @param device    the remote BLE device that has been discovered.
         * @param rssi      the signal strength in dBm
         * @param scanRecord the content of the advertisement record offered by the remote device.
         * @param timestamp time when scan result was detected
         */
        void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp);

        /**
         * Reports a scanning failure by its numeric error code.
         */
        void onError(int errorCode);
    }

    /**
     * Sets how long start and stop requests are held before they run. Schedulers without a command
     * buffer ignore the value.
     */
    void setScanRequestDelay(long scanRequestDelay);

    /**
     * Called on alarm tick. Difference between HANDLER_ALARM and SYSTEM_ALARM:
     * HANDLER_ALARM: triggered using plain android.os.Handler.
     * SYSTEM_ALARM: triggered when CPU is waken up by alarm from android.app.AlarmManager
     *
     * @param type type of Alarm that was triggered
     */
    void onAlarmTick(BluetoothScanScheduler.AlarmType type);

    /**
     * Says what woke the scheduler. Schedulers drop SYSTEM_ALARM ticks while a foreground scan is
     * driven by HANDLER_ALARM ticks.
     */
    enum AlarmType {
        /**
         * Triggered when CPU is waken up by alarm from android.app.AlarmManager.
         */
        SYSTEM_ALARM,
        /**
         * Triggered using plain android.os.Handler.
         */
        HANDLER_ALARM
    }
}
