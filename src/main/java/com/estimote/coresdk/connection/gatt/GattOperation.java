package com.estimote.coresdk.connection.gatt;

import android.bluetooth.BluetoothGatt;

/**
 * One queued GATT request; BlueRock runs the next one after the current one's callback arrives.
 */
public interface GattOperation {
  void execute(BluetoothGatt gatt);
}
