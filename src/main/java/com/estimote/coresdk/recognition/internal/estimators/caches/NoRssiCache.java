/*
 * Returns the raw RSSI for any device, keeping no per-device estimators or other state.
 */
package com.estimote.coresdk.recognition.internal.estimators.caches;

import android.bluetooth.BluetoothDevice;

/**
 * Does literally nothing.
 */
class NoRssiCache implements RssiCache {

    @Override
    public int getEstimatedRssiForDevice(BluetoothDevice device, int rssi, long timestamp) {
        return rssi;
    }
}
