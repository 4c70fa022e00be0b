/*
 * Runs the same alarm-driven scan cycle as LollipopScanScheduler, but startOrRestart and stop are
 * wrapped as ScanCommands and handed to a ScanCommandBuffer instead of acting at once. The buffer
 * is built with a 1500 ms delay, which setScanRequestDelay changes. For background scans,
 * changeCurrentScanPeriods lets NougatScanSchedulerHelper adjust the periods. In non-batch mode
 * the adapter is stopped for the wait and restarted afterwards only when the helper accepts the
 * periods. Ticks are posted to the handler and dispatched by state to an actionOnAlarm method.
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
 * Handles scanning on Nougat (SDK 24) and beyond.
 * Operations can be executed using either Alarm or Handler - depending on whether the scan is
 * a background or foreground one, respectively.
 */
class NougatScanScheduler implements BluetoothScanScheduler {
    private static final boolean DBG = false;

    /**
     * Extra time allowed for batch scan results before the scan is considered late.
     */
    private static final int SCAN_RESTART_TIMEOUT_MS = 7000;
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

    private long lastScanRestart;

    private long lastMaintenanceAlarm = -1;
    private long maintenanceAlarmDelay = 0;
    private Runnable lastAlarmRunnable;
    /**
     * Holds the deferred start and stop commands; destroy tears it down along with the adapter.
     */
    private ScanCommandBuffer scanCommandBuffer;
    private final NougatScanSchedulerHelper nougatHelper;

    NougatScanScheduler(ThreadedHandler handler,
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
        this.scanCommandBuffer = new ScanCommandBuffer(handler, 1500L);
        this.nougatHelper = new NougatScanSchedulerHelper();
        changeState(State.INITIALIZED);
    }

    @Override
    public void changeCurrentScanPeriods(EstimoteScanParams scanParams) {
        ScanPeriodData scanPeriodData = scanParams.getScanPeriods();
        if (scanPeriodData.equals(this.scanParams.getScanPeriods())) return;

        L.d("Changing current scan period to " + scanPeriodData.toString());

        ScanPeriodData currentScanPeriods;
        if(scanParams.isBackgroundScan()) {
            currentScanPeriods = nougatHelper.modifyScanPeriodsForNougat(scanPeriodData);
        } else  {
            currentScanPeriods = scanPeriodData;
        }

        // The stored params hold the adjusted periods, which the rescheduling below uses.
        EstimoteScanParams previousScanParams = this.scanParams;
        this.scanParams = new EstimoteScanParams(currentScanPeriods,
                scanParams.getScanType(), scanParams.isInAnyRegion(), scanParams.getFilterList(),
                scanParams.getScanSettingsFactory());

        if (state == State.SCANNING || state == State.WAITING) {
            // Cancelling with the previous params targets the kind of alarm that was actually
            // armed, whether a handler runnable or a system alarm.
            cancelAlarm(previousScanParams);
            scheduleAlarm(this.scanParams.getScanPeriods().scanPeriodMillis, this.scanParams);
        }
    }

    @Override
    public void setScanRequestDelay(long scanRequestDelay) {
        scanCommandBuffer.setScanRequestDelay(scanRequestDelay);
    }

    @Override
    public synchronized boolean startOrRestart(final EstimoteScanParams newScanParams) {
        // The command reads the state and params when the buffer runs it, not at call time. A
        // failed start is only logged, so this method returns true because the outcome is not
        // known here.
        scanCommandBuffer.delayExecution(new ScanCommand() {
            @Override
            public void execute() {
                if (state == State.SCANNING || state == State.WAITING) {
                    stopInternal();
                }

                // New params are stored before starting, so after a failed start they remain
                // stored while the state is INITIALIZED.
                scanParams = newScanParams;
                if (!bleScanAdapter.start(scanParams)) {
                    L.d("Could not start/restart Bluetooth scanning.");
                    return;
                }

                scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams);
                lastScanRestart = timer.getElapsedRealtime();
                changeState(State.SCANNING);
            }
        });
        return true;
    }

    @Override
    public synchronized void stop() {
        // stop only queues the work; the scanner keeps running until the buffer executes
        // stopInternal.
        scanCommandBuffer.delayExecution(new ScanCommand() {
            @Override
            public void execute() {
                stopInternal();
            }
        });
    }

    private void stopInternal() {
        // Does nothing when already INITIALIZED, so a queued stop after another stop or a destroy
        // has no effect.
        if (state == State.INITIALIZED) return;

        cancelAlarm(scanParams);
        bleScanAdapter.stop();
        changeState(State.INITIALIZED);
    }

    @Override
    public synchronized void destroy() {
        // destroy is not buffered: it cancels the alarm and releases the adapter and the buffer at
        // once.
        cancelAlarm(scanParams);
        bleScanAdapter.destroy();
        scanCommandBuffer.destroy();
        changeState(State.INITIALIZED);
    }

    @Override
    public void onAlarmTick(final AlarmType type) {
        // The state can change before the posted runnable runs; if it is INITIALIZED by then,
        // actionOnAlarmWhenInitialized is chosen and does nothing.
        if (state == State.INITIALIZED) return;
        // Foreground cycles run on handler alarms, so a system tick, such as one from the
        // maintenance alarm of scheduleForegroundAlarm, stops at this check.
        if(type == AlarmType.SYSTEM_ALARM && scanParams.getScanType() == ScanType.FOREGROUND) return;

        L.d(DBG, "Scheduler received alarm tick. Type = " + type);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (batchModeAvailable) {
                    actionOnAlarmInBatchMode();
                } else if (state == State.SCANNING) {
                    actionOnAlarmWhenScanning();
                } else if (state == State.WAITING) {
                    actionOnAlarmWhenWaiting();
                }
                else {
                    actionOnAlarmWhenInitialized();
                }
            }
        });
    }

    private void actionOnAlarmInBatchMode() {
        // Example: with a scan of 1000 ms and a wait of 2000 ms, once more than 10000 ms pass
        // since lastScanRestart the batch is flushed, the timestamp reset and one cycle reported.
        // The scan-period alarm is re-armed either way.
        if (state == State.SCANNING && lastScanRestart != -1 && isBatchScanRunningLate()) {
            bleScanAdapter.flushBatchScan();
            lastScanRestart = timer.getElapsedRealtime();
            callback.onScanCycleCompleted();
        }
        scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams); // one alarm, performs maintenance checks
    }

    private boolean isBatchScanRunningLate() {
        // The comparison is strict: elapsed time exactly equal to scan plus wait plus 7000 ms does
        // not count as late.
        return timer.getElapsedRealtime() - lastScanRestart > scanParams.getScanPeriods().scanPeriodMillis + scanParams.getScanPeriods().waitTimeMillis + SCAN_RESTART_TIMEOUT_MS;
    }

    private void actionOnAlarmWhenInitialized() {
    }

    private void actionOnAlarmWhenScanning() {
        callback.onScanCycleCompleted();

        // With a zero wait the state stays SCANNING and the adapter keeps running, so each
        // scan-period tick reports one cycle.
        if (scanParams.getScanPeriods().waitTimeMillis > 0) {
            // When the helper rejects the periods, the adapter keeps running through the wait and
            // actionOnAlarmWhenWaiting skips the restart. The cycle callback and state changes
            // still happen.
            if(nougatHelper.isScanPeriodPossibleOnNougat(scanParams.getScanPeriods())) {
                bleScanAdapter.stop();
            }
            scheduleAlarm(scanParams.getScanPeriods().waitTimeMillis, scanParams);
            changeState(State.WAITING);
        } else {
            scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams); // one alarm, performs maintenance checks
        }
    }

    private void actionOnAlarmWhenWaiting() {
        if (nougatHelper.isScanPeriodPossibleOnNougat(scanParams.getScanPeriods())) {
            // The result of start is not checked here; the state becomes SCANNING either way.
            bleScanAdapter.start(scanParams);
        }
        scheduleAlarm(scanParams.getScanPeriods().scanPeriodMillis, scanParams);
        changeState(State.SCANNING);
    }

    private void scheduleAlarm(long alarmDelay, EstimoteScanParams scanParams) {
        if (scanParams.isForegroundScan()) {
            scheduleForegroundAlarm(alarmDelay, scanParams);
        } else {
            alarmManager.setAlarm(alarmDelay);
        }
    }

    private void scheduleForegroundAlarm(long alarmDelay, EstimoteScanParams scanParams) {
        // lastAlarmRunnable keeps only the newest handler alarm, so cancelAlarm removes just that
        // one.
        handler.postDelayed(lastAlarmRunnable = new Runnable() {
            @Override
            public void run() {
                onAlarmTick(AlarmType.HANDLER_ALARM);
            }
        }, alarmDelay);

        // Example: a scan of 1000 ms and a wait of 500 ms give min(6000, 10000) = 6000, so a
        // system maintenance alarm is set at most once per 6000 ms of handler alarms. Longer
        // periods are capped at MAINTENANCE_ALARM_MAX_DELAY, 10000 ms.
        if (lastMaintenanceAlarm == 0
                || (timer.getElapsedRealtime() - maintenanceAlarmDelay) > lastMaintenanceAlarm) {
            lastMaintenanceAlarm = timer.getElapsedRealtime();
            maintenanceAlarmDelay = Math.min((scanParams.getScanPeriods().scanPeriodMillis + scanParams.getScanPeriods().waitTimeMillis) * 4, MAINTENANCE_ALARM_MAX_DELAY);
            alarmManager.setAlarm(maintenanceAlarmDelay);
        }
    }

    private void cancelAlarm(EstimoteScanParams scanParams) {
        if (scanParams.isForegroundScan()) {
            // The maintenance system alarm is not cancelled on this path.
            handler.removeCallbacks(lastAlarmRunnable);
        } else {
            alarmManager.cancelAlarm();
        }
    }

    private void changeState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
