/*
 * Keeps a device connection busy by reading one setting every 3 seconds on an Android `Handler`.
 * `start` runs a round at once. Each successful read schedules the next round, while a
 * disconnected connection just retries after the interval, and a failed read ends the loop. `stop`
 * bumps a shared generation counter and clears the queue, so a read already in flight does not
 * revive the loop.
 */
package com.estimote.apps.main.details;

import android.os.Handler;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

public class KeepaliveManager {

    /**
     * Delay in milliseconds, 3000, between a finished round and the next one.
     */
    private static final long KEEPALIVE_INTERVAL_MILIS = 3000L;
    private final DeviceConnection deviceConnection;
    private Handler handler;
    /**
     * Bumped by each `stop`. A round remembers the value at its start, and its callback continues
     * the loop only if the value has not changed since.
     */
    private int generation;

    public KeepaliveManager(DeviceConnection deviceConnection) {
        this.deviceConnection = deviceConnection;
        // The no-argument `Handler` binds to the `Looper` of the constructing thread, so every
        // round runs on that thread.
        handler = new Handler();
    }

    /**
     * Each call starts a new chain of rounds. Calling it twice without `stop` in between leaves
     * two chains running under the same generation.
     */
    public void start(){
        keepalive();
    }

    public void stop(){
        // Removes queued rounds. A read already sent no longer schedules a new round when it
        // succeeds.
        generation++;
        // A null token removes every pending callback and message on this handler, including the
        // next queued round.
        handler.removeCallbacksAndMessages(null);
    }

    private void keepalive() {

        // Periodically reads a setting to keep the connection alive;
        // the next round is scheduled only after a successful read.

        EstimoteAppLogger.v("KeepaliveManager : Keepalive triggered.");
        // Captured before the asynchronous read. For example, if `start` runs at generation 0 and
        // `stop` makes it 1 while the read is pending, the success callback sees 0 != 1 and stops.
        final int currentGeneration = generation;

        // While disconnected, no read is sent and the check repeats every interval, so the loop
        // resumes by itself once the connection is back.
        if (deviceConnection.isConnected()) {

            // Execute a setting request.
            EstimoteAppLogger.v("KeepaliveManager : Keepalive setting request sent.");

            deviceConnection.settings.estimote.nearable.advertisingInterval().get(new SettingCallback<Integer>() {
                @Override
                public void onSuccess(Integer integer) {
                    // A stale round from before `stop` returns here without scheduling a
                    // follow-up.
                    if (currentGeneration != generation) {
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keepalive();
                        }
                    }, KEEPALIVE_INTERVAL_MILIS);
                }

                @Override
                public void onFailure(DeviceConnectionException e) {
                    // Only logs the error. No new round is posted, so the keepalive ends until
                    // `start` is called again.
                    EstimoteAppLogger.e("KeepaliveManager: Keepalive error: " + e.getMessage());
                }
            });

        } else {
            // There is no generation check on this path. `stop` halts it by removing this pending
            // runnable from the handler.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keepalive();
                }
            }, KEEPALIVE_INTERVAL_MILIS);
        }
    }
}
