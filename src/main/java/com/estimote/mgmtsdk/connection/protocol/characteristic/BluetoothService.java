/*
 * Base for handlers fed a GATT characteristic through update; isCharacteristicReadable is false
 * for a null characteristic or one whose value is still null.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
abstract class BluetoothService {

    abstract void update(BluetoothGattCharacteristic characteristic);

    protected boolean isCharacteristicReadable(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) return false;
        byte[] value = characteristic.getValue();
        return value != null;
    }
}
