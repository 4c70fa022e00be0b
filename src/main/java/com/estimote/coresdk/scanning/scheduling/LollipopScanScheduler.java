/*
 * Drives scan cycles on a ThreadedHandler, using handler-posted alarms for foreground params and
 * AlarmManager alarms otherwise. With batch scanning the adapter keeps running, and each tick only
 * checks whether results are overdue, flushing the batch and reporting a cycle when they are.
 * Without batch scanning, ticks alternate between SCANNING and WAITING and report a cycle at the
 * end of each scan period. startOrRestart, stop and destroy are synchronized, while tick work runs
 * on the handler.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Handles scanning using Alarm and Handler. Operations executed by Alarm are executed even in deep sleep mode, operations executed by Handler are not.
 * When batch scanning is available, scanning is not stopped between periods; late batch results are "flushed" instead.
 */
class LollipopScanScheduler implements BluetoothScanScheduler {
    private static final boolean DBG = false;

    /**
     * Extra time allowed for batch scan results before the scan is considered late.
     */
    private static final int SCAN_RESTART_TIMEOUT_MS = 7000;
    /**
     * Upper bound in milliseconds on the spacing of the system maintenance alarm set alongside
     * foreground handler alarms.
     */
    private static final int MAINTENANCE_ALARM_MAX_DELAY = 10000;

    private enum State {
        INITIALIZED,
        SCANNING,
        WAITING
    }

    private final ScannerCallback callback;
    private final ThreadedHandler handler;
    private final AlarmManager alarmManager;
    private final boolean batchModeAvailable;
    private final BluetoothScannerAdapter bleScanAdapter;
    private final SystemTime timer;

    private EstimoteScanParams scanParams;
    private State state;

    /**
     * Elapsed-realtime timestamp of the last start or batch flush; isBatchScanRunningLate measures
     * from it.
     */
    private long lastScanRestart;

    /**
     * Together with maintenanceAlarmDelay, this limits the system alarm in scheduleForegroundAlarm
     * to one per maintenanceAlarmDelay milliseconds.
     */
    private long lastMaintenanceAlarm = -1;
    private long maintenanceAlarmDelay = 0;
    /**
     * Only the newest handler alarm is kept, so cancelAlarm can remove just that one runnable.
     */
    private Runnable lastAlarmRunnable;

    LollipopScanScheduler(ThreadedHandler handler,
                          EstimoteScanParams defaultScanParams,
                          BluetoothScannerAdapter bleScanAdapter,
                          ScannerCallback callback,
                          AlarmManager alarmManager,
                          SystemTime timer) {
        this.handler = Preconditions.checkNotNull(handler, "handler == null");
        this.callback = Preconditions.checkNotNull(callback, "callback == null");
        this.scanParams = Preconditions.checkNotNull(defaultScanParams, "defaultScanParams == null");
        this.bleScanAdapter = bleScanAdapter;
        this.batchModeAvailable = bleScanAdapter.isBatchScanAvailable();
        this.alarmManager = alarmManager;
        this.timer = timer;
        changeState(State.INITIALIZED);
    }

    @Override
    public void changeCurrentScanPeriods(EstimoteScanParams scanParams) {
        ScanPeriodData scanPeriodData = scanParams.getScanPeriods();
        // The check relies on ScanPeriodData.equals; when the periods are equal, the other fields
        // of the new params are not stored.
        if (scanPeriodData.equals(this.scanParams.getScanPeriods())) return;

        L.d("Changing current scan period to " + scanPeriodData.toString());
        EstimoteScanParams previousScanParams = this.scanParams;
        this.scanParams = new EstimoteScanParams(scanPeriodData,
                scanParams.getScanType(), scanParams.isInAnyRegion(), scanParams.getFilterList(),
                scanParams.getScanSettingsFactory());

        if (state == State.SCANNING || state == State.WAITING) {
            // The previous params decide which kind of alarm to cancel, because a switch between
            // foreground and background would otherwise cancel the wrong mechanism. The new alarm
            // always uses the scan period, even when the cycle was WAITING.
            cancelAlarm(previousScanParams);
            scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams);
        }
    }

    @Override
    public void setScanRequestDelay(long scanRequestDelay) {
    }


    @Override
    public synchronized boolean startOrRestart(EstimoteScanParams scanParams) {
        if (state == State.SCANNING || state == State.WAITING) {
            stop();
        }

        // Params are stored before the start attempt. After a failure the state is INITIALIZED,
        // but the rejected params remain stored.
        this.scanParams = scanParams;
        if (!bleScanAdapter.start(scanParams)) {
            L.d("Could not startOrRestart Bluetooth scanning");
            return false;
        }

        scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams);
        lastScanRestart = timer.getElapsedRealtime();
        changeState(State.SCANNING);

        return true;
    }

    @Override
    public synchronized void stop() {
        if (state == State.INITIALIZED) return;

        cancelAlarm(scanParams);
        bleScanAdapter.stop();
        changeState(State.INITIALIZED);
    }

    @Override
    public synchronized void destroy() {
        cancelAlarm(scanParams);
        bleScanAdapter.destroy();
        changeState(State.INITIALIZED);
    }

    @Override
    public void onAlarmTick(final AlarmType type) {
        if (state == State.INITIALIZED) return;
        if(type == AlarmType.SYSTEM_ALARM && scanParams.getScanType() == ScanType.FOREGROUND) {
            // foreground scanning is driven by handler alarms
            return;
        }

        L.d(DBG, "Scheduler received alarm tick. Type = " + type);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // In batch mode every tick re-arms a scan-period alarm whatever the state, so
                // ticks keep coming for as long as the scheduler is not INITIALIZED.
                if (batchModeAvailable) {
                    // Example: with a scan of 1000 ms and a wait of 2000 ms, results count as late
                    // once more than 1000 + 2000 + 7000 = 10000 ms have passed since
                    // lastScanRestart. The batch is then flushed and the timestamp reset.
                    if (state == State.SCANNING && lastScanRestart != -1 && isBatchScanRunningLate()) {
                        bleScanAdapter.flushBatchScan();
                        lastScanRestart = timer.getElapsedRealtime();
                        callback.onScanCycleCompleted();
                    }

                    scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams); // one alarm, performs maintenance checks
                } else {
                    // Without batch mode the adapter is neither stopped nor started here; ticks
                    // only move the state and report the end of a cycle.
                    if (state == State.SCANNING) {
                        callback.onScanCycleCompleted();

                        // A wait of zero keeps the state SCANNING and re-arms the scan period, so
                        // each tick reports one cycle.
                        if (scanParams.getScanPeriods().waitTimeMillis > 0) {
                            scheduleAlarm(scanParams.getScanPeriods().waitTimeMillis, scanParams);
                            changeState(State.WAITING);
                        } else {
                            scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams); // one alarm, performs maintenance checks
                        }
                    } else if (state == State.WAITING) {
                        scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams); // one alarm, performs maintenance checks
                        changeState(State.SCANNING);
                    }
                }
            }
        });
    }

    /**
     * Helper method to check if batch scan results arrived in time. See docs of SCAN_RESTART_TIMEOUT_MS for more info.
     * @return if app didn't receive batch scan results on time
     */
    private boolean isBatchScanRunningLate() {
        return timer.getElapsedRealtime() - lastScanRestart > scanParams.getScanPeriods().scanPeriodMillis + scanParams.getScanPeriods().waitTimeMillis + SCAN_RESTART_TIMEOUT_MS;
    }

    private void scheduleAlarm(long alarmDelay, EstimoteScanParams scanParams) {
        // The isForegroundScan flag of the given params picks handler alarms or AlarmManager, so
        // cancelAlarm must receive params with the same flag.
        if (scanParams.isForegroundScan()) {
            scheduleForegroundAlarm(alarmDelay, scanParams);
        } else {
            alarmManager.setAlarm(alarmDelay);
        }
    }

    private void scheduleForegroundAlarm(long alarmDelay, EstimoteScanParams scanParams) {
        handler.postDelayed(lastAlarmRunnable = new Runnable() {
            @Override
            public void run() {
                onAlarmTick(AlarmType.HANDLER_ALARM);
            }
        }, alarmDelay);

        // Example: a scan of 1000 ms and a wait of 500 ms give a delay of min(6000, 10000) = 6000
        // ms, so a new system alarm is set only after more than 6000 ms since the last one. A scan
        // of 2000 ms and a wait of 1000 ms are capped at 10000 ms.
        if (lastMaintenanceAlarm == 0
                || (timer.getElapsedRealtime() - maintenanceAlarmDelay) > lastMaintenanceAlarm) {
            lastMaintenanceAlarm = timer.getElapsedRealtime();
            maintenanceAlarmDelay = Math.min((scanParams.getScanPeriods().scanPeriodMillis + scanParams.getScanPeriods().waitTimeMillis) * 4, MAINTENANCE_ALARM_MAX_DELAY);
            alarmManager.setAlarm(maintenanceAlarmDelay);
        }
    }

    private void cancelAlarm(EstimoteScanParams scanParams) {
        if (scanParams.isForegroundScan()) {
            // Removes only the most recent handler runnable; the maintenance system alarm stays
            // set.
            handler.removeCallbacks(lastAlarmRunnable);
        } else {
            alarmManager.cancelAlarm();
        }
    }

    private void changeState(State state) {
        this.state = state;
    }

}
