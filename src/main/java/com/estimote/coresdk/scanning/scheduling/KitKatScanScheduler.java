/*
 * Runs a scan-then-wait cycle driven by one alarm at a time. startOrRestart starts the adapter and
 * arms an alarm for the scan period. The first tick stops the adapter, reports a completed cycle
 * and arms the wait period; the next tick starts scanning again. The State value decides what a
 * tick does, ticks are ignored while INITIALIZED, and tick work runs in runnables posted to the
 * ThreadedHandler.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Handles scanning using Alarm and Handler. Operations executed by Alarm are executed even in deep sleep mode, operations executed by Handler are not.
 */
class KitKatScanScheduler implements BluetoothScanScheduler {
    private static final boolean DBG = false;

    private enum State {
        INITIALIZED,
        SCANNING,
        WAITING
    }

    private final BluetoothScannerAdapter bluetoothScanner;
    private final ScannerCallback callback;
    private final ThreadedHandler handler;
    private final AlarmManager alarmManager;
    private State state;
    private EstimoteScanParams scanParams;

    KitKatScanScheduler(ThreadedHandler handler,
                        EstimoteScanParams initialScanParams,
                        BluetoothScannerAdapter bleScanAdapter,
                        ScannerCallback scannerCallback,
                        AlarmManager alarmManager) {
        this.handler = Preconditions.checkNotNull(handler, "handler == null");
        this.scanParams = Preconditions.checkNotNull(initialScanParams, "currentScanParams == null");
        this.callback = Preconditions.checkNotNull(scannerCallback, "callback != null");
        this.bluetoothScanner = bleScanAdapter;
        this.alarmManager = alarmManager;
        changeState(State.INITIALIZED);
    }

    @Override
    public void changeCurrentScanPeriods(EstimoteScanParams scanParams) {
        ScanPeriodData scanPeriodData = scanParams.getScanPeriods();
        // Only a change in either period reschedules. The new alarm runs the full new period from
        // now, not what remains of the current one, and nothing is armed while INITIALIZED.
        if (this.scanParams.getScanPeriods().scanPeriodMillis != scanPeriodData.scanPeriodMillis
                || this.scanParams.getScanPeriods().waitTimeMillis != scanPeriodData.waitTimeMillis) {
            alarmManager.cancelAlarm();
            if (state == State.SCANNING) {
                alarmManager.setAlarm(scanPeriodData.scanPeriodMillis);
            } else if (state == State.WAITING) {
                alarmManager.setAlarm(scanPeriodData.waitTimeMillis);
            }
        }

        // A fresh EstimoteScanParams is built from the new values and stored even when the periods
        // did not change.
        this.scanParams = new EstimoteScanParams(scanPeriodData,
                scanParams.getScanType(), scanParams.isInAnyRegion(), scanParams.getFilterList(),
                scanParams.getScanSettingsFactory());
    }

    @Override
    public boolean startOrRestart(EstimoteScanParams scanParams) {
        if (state == State.SCANNING) {
            stop();
        }

        // The alarm is armed before the adapter starts. If the start fails, false is returned, the
        // stored params are not replaced and the state is not set to SCANNING.
        alarmManager.setAlarm(scanParams.getScanPeriods().scanPeriodMillis);
        if (!bluetoothScanner.start(scanParams)) {
            L.d("Could not startOrRestart Bluetooth scanning");
            return false;
        }
        this.scanParams = scanParams;
        changeState(State.SCANNING);
        return true;
    }

    @Override
    public void setScanRequestDelay(long scanRequestDelay) {
    }

    @Override
    public void stop() {
        // Returning early while INITIALIZED makes a second stop call do nothing.
        if (state == State.INITIALIZED) return;

        alarmManager.cancelAlarm();
        changeState(State.INITIALIZED);
        bluetoothScanner.stop();
    }

    @Override
    public void destroy() {
        alarmManager.cancelAlarm();
        changeState(State.INITIALIZED);
        bluetoothScanner.destroy();
    }

    @Override
    public void onAlarmTick(final AlarmType type) {
        // The runnable reads the state again when it runs, so a stop that lands between posting
        // and running makes it do nothing.
        if (state == State.INITIALIZED) return;

        L.d(DBG, "Scheduler received alarm tick. Type = " + type);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == State.SCANNING) {
                    // stop() must run before WAITING is set: it returns early only when
                    // INITIALIZED and resets the state itself, so this order leaves WAITING in
                    // place.
                    stop();

                    callback.onScanCycleCompleted();

                    changeState(State.WAITING);
                    // A zero wait skips the alarm: the recursive tick sees WAITING and posts a
                    // runnable that restarts scanning at once.
                    if (scanParams.getScanPeriods().waitTimeMillis == 0) {
                        onAlarmTick(type);
                    } else {
                        alarmManager.setAlarm(scanParams.getScanPeriods().waitTimeMillis);
                    }
                } else if (state == State.WAITING) {
                    startOrRestart(scanParams);
                }
            }
        });
    }

    private void changeState(State state) {
        L.d(DBG, "Changing state to " + state);
        this.state = state;
    }

    public State getState() {
        return state;
    }

}
