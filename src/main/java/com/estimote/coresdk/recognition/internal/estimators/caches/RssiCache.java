package com.estimote.coresdk.recognition.internal.estimators.caches;

import android.bluetooth.BluetoothDevice;

/**
 * Holds RSSI estimation state per Bluetooth device.
 */
public interface RssiCache {
  int getEstimatedRssiForDevice(BluetoothDevice device, int rssi, long timestamp);
}
