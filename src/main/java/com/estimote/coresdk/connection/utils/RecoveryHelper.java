package com.estimote.coresdk.connection.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;

/**
 * Helper class for performing Bluetooth recovery by running a short Bluetooth discovery.
 */
public class RecoveryHelper {

    /**
     * Discovery is cancelled this long after it starts. The fallback timeout in startRecovery is
     * twice this, 14 seconds.
     */
    private static final long DISCOVERY_TIME_MS = 7 * 1000;

    private BroadcastReceiver discoveryListener;

    private boolean listenerRegistered;
    private boolean recovering;

    private Handler handler;

    private Context context;
    private RecoveryListener listener;

    private boolean discoveryStarted;

    /**
     * Callback interface to be invoked when recovery finishes.
     */
    public interface RecoveryListener {
        void recoveryFinished();

    }

    /**
     * Constructs recovery helper.
     *
     * @param context  Android's application context, must not be null.
     * @param listener Callback to be invoked when recovery finishes.
     */
    public RecoveryHelper(Context context, RecoveryListener listener) {
        this.context = Preconditions.checkNotNull(context);
        this.listener = listener;
        // Runs the delayed cancel and the timeout on the main looper.
        // removeCallbacksAndMessages(null) clears both.
        handler = new Handler(context.getMainLooper());
        discoveryListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                    // The cancel timer starts only once discovery is reported as started. The flag
                    // only decides which message onRecoveryFinished logs.
                    discoveryStarted = true;
                    scheduleStopDiscovery();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    onRecoveryFinished();
                }
            }
        };
    }

    /**
     * Indicates whether bluetooth recovery is ongoing.
     *
     * @return true if bluetooth recovery is ongoing, false otherwise.
     */
    public boolean isRecovering() {
        return recovering;
    }

    /**
     * One end path for the finished broadcast, the fallback timeout and a missing adapter. The
     * listener is notified even when no discovery started.
     */
    private void onRecoveryFinished() {
        unregisterDiscoveryListener();
        if (discoveryStarted) {
            L.d("BT Recovery finished.");
        } else {
            L.d("BT Recovery failed - no discovery started");
        }
        if (listener != null) {
            listener.recoveryFinished();
        }
        // Clears the pending cancel and timeout so neither fires after recovery has ended.
        handler.removeCallbacksAndMessages(null);
        recovering = false;
    }

    private void scheduleStopDiscovery() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
            }
        }, DISCOVERY_TIME_MS);
    }

    /**
     * Starts bluetooth recovery immediately. Does nothing if recovery is already ongoing.
     */
    public void startRecovery() {
        if (recovering) {
            return;
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, the listener is told at once that recovery finished, and no discovery
        // runs.
        if (adapter == null) {
            recovering = false;
            onRecoveryFinished();
            return;
        }

        L.d("Trying BT recovery");
        // Registered before startDiscovery so the started and finished broadcasts are not missed.
        registerDiscoveryListener();

        // Drops timers left from an earlier run before this run starts.
        handler.removeCallbacksAndMessages(null);
        discoveryStarted = false;
        adapter.startDiscovery();
        recovering = true;

        // If the discovery broadcasts never arrive, finish the recovery after a timeout of twice the discovery time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recovering) {
                    recovering = false;
                    onRecoveryFinished();

                }
            }
        }, DISCOVERY_TIME_MS * 2);
    }

    /**
     * Aborts bluetooth recovery immediately. Does nothing if no recovery is in progress.
     */
    public void stopRecovery() {
        // Unlike onRecoveryFinished, this never calls the listener.
        if (recovering) {
            L.d("Stopping BT recovery");
            unregisterDiscoveryListener();
            handler.removeCallbacksAndMessages(null);
            recovering = false;
        }
    }

    private void unregisterDiscoveryListener() {
        // The flag prevents a second unregister. An IllegalArgumentException from the platform is
        // swallowed as well.
        try {
            if (listenerRegistered) {
                context.unregisterReceiver(discoveryListener);
                listenerRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    private void registerDiscoveryListener() {
        IntentFilter intentFilter = new IntentFilter();
        // State changes are delivered, but onReceive ignores them.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        context.registerReceiver(discoveryListener, intentFilter);
        listenerRegistered = true;
    }
}
