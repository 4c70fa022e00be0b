/*
 * Wraps one GATT characteristic read as a GattOperation, so the read and its result are handled in
 * one place. execute asks the BluetoothGatt to start the read. onRead turns a status into a
 * success or failure on the stored callback. A read the stack refuses to start is reported through
 * onRead as GATT_FAILURE, so callers see a single result path.
 */
package com.estimote.coresdk.connection.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.coresdk.connection.bluerock.BlueRock;

@TargetApi(18)
public class GattCharacteristicReadOperation implements GattOperation {

    private final BluetoothGattCharacteristic characteristic;
    private final BlueRock.OperationCallback callback;

    public GattCharacteristicReadOperation(BluetoothGattCharacteristic characteristic, BlueRock.OperationCallback callback) {
        this.characteristic = characteristic;
        this.callback = callback;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        if (!gatt.readCharacteristic(characteristic)) {
            onRead(characteristic, BluetoothGatt.GATT_FAILURE);
        }
    }

    /**
     * Any status other than GATT_SUCCESS, including the GATT_FAILURE passed in from execute, goes
     * to onFailure with GattError's mapping plus the raw code.
     */
    public void onRead(BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(characteristic);
        } else {
            callback.onFailure(GattError.getGettError(status), status);
        }
    }
}
