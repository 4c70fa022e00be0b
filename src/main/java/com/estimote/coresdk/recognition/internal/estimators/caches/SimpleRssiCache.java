/*
 * Keeps one RSSI estimator per Bluetooth device, creates it through the estimator factory the
 * first time the device is seen, and runs each reading through that device's estimator. Each call
 * stamps the device's last-seen time. At most once per 30 seconds of reading timestamps, it sweeps
 * out devices unseen for more than 30 seconds. A device that comes back after being swept starts
 * again with a fresh estimator.
 */
package com.estimote.coresdk.recognition.internal.estimators.caches;

import android.bluetooth.BluetoothDevice;

import com.estimote.coresdk.recognition.internal.estimators.EstimatorType;
import com.estimote.coresdk.recognition.internal.estimators.RssiEstimator;
import com.estimote.coresdk.recognition.internal.estimators.RssiEstimatorFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps and provides RssiEstimators for bluetooth devices. A separate estimator is created for each
 * BluetoothDevice.
 *
 */
class SimpleRssiCache implements RssiCache {
    /**
     * Used only by the no-argument constructor, which also picks the pass-through estimator type.
     */
    public static final int DEFAULT_CACHE_RESET_THRESHOLD = 10000;

    private static final long MAX_DEVICE_AGE_MS = 30000L;

    private final Map<BluetoothDevice, EstimatorWrapper> estimatorPerDevice = new ConcurrentHashMap<>();
    private Long lastGarbageCollection;

    private final long timeThresholdToReset;
    private final EstimatorType estimatorType;

    SimpleRssiCache() {
        this.timeThresholdToReset = DEFAULT_CACHE_RESET_THRESHOLD;
        this.estimatorType = EstimatorType.BASIC;
    }

    SimpleRssiCache(long timeThresholdToReset, EstimatorType estimatorType) {
        this.timeThresholdToReset = timeThresholdToReset;
        this.estimatorType = estimatorType;
    }

    /**
     * Creates or retrieves estimator for given {@link android.bluetooth.BluetoothDevice}.
     *
     * @param device    Device.
     * @param rssi      RSSI that will be passed to the filter method.
     * @param timestamp Timestamp that will be passed to the filter method.
     * @return          Filtered RSSI value.
     */
    @Override
    public int getEstimatedRssiForDevice(BluetoothDevice device, int rssi, long timestamp) {
        EstimatorWrapper estimatorWrapper = estimatorPerDevice.get(device);
        if (estimatorWrapper == null) {
            estimatorWrapper = createEstimatorWrapper(device);
        }

        // Stamped before the sweep runs, so the device being read now has an age of zero and is
        // never removed in the same call.
        estimatorWrapper.lastSeenTimestamp = timestamp;

        // Null on the first call, so the first reading triggers a sweep. Example: if the last
        // sweep was at 0 ms, a reading at 30001 ms sweeps again, while one at 30000 ms does not.
        if (lastGarbageCollection == null || timestamp - lastGarbageCollection > MAX_DEVICE_AGE_MS) {
            garbageCollect(timestamp);
            lastGarbageCollection = timestamp;
        }

        return estimatorWrapper.estimator.filter(rssi, timestamp);
    }

    private EstimatorWrapper createEstimatorWrapper(BluetoothDevice device) {
        EstimatorWrapper newWrapper = new EstimatorWrapper();
        newWrapper.estimator = new RssiEstimatorFactory().get(estimatorType, timeThresholdToReset);
        estimatorPerDevice.put(device, newWrapper);
        return newWrapper;
    }

    private void garbageCollect(long timestamp) {
        // Devices to drop are collected first and removed in a second pass, rather than removed
        // while iterating the map.
        Set<BluetoothDevice> devicesToRemove = new HashSet<>();
        for (Map.Entry<BluetoothDevice, EstimatorWrapper> entry : estimatorPerDevice.entrySet()) {
            // The check is strictly greater: a device last seen at 1000 ms survives a sweep at
            // 31000 ms and is dropped by one at 31001 ms.
            boolean canRemove = timestamp - entry.getValue().lastSeenTimestamp > MAX_DEVICE_AGE_MS;
            if (canRemove) {
                devicesToRemove.add(entry.getKey());
            }
        }

        for (BluetoothDevice device : devicesToRemove) {
            estimatorPerDevice.remove(device);
        }
    }

    /**
     * Pairs an estimator with the timestamp of its device's latest reading, which the sweep
     * compares against.
     */
    private static class EstimatorWrapper {
        RssiEstimator estimator;
        long lastSeenTimestamp;
    }
}
