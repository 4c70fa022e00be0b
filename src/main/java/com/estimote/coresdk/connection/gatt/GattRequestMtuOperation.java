/*
 * Wraps an MTU change request as a GattOperation. execute asks BluetoothGatt for the given size,
 * and onMtuChanged reports that size, or the failing status, to the MtuCallback.
 */
package com.estimote.coresdk.connection.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;

import com.estimote.coresdk.connection.bluerock.BlueRock;

@TargetApi(21)
public class GattRequestMtuOperation implements GattOperation {

    private int mtu;
    private BlueRock.MtuCallback callback;

    public GattRequestMtuOperation(int mtu, BlueRock.MtuCallback callback) {
        this.mtu = mtu;
        this.callback = callback;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        // A false return means the request never started, so the requested MTU is echoed back with
        // GATT_FAILURE and ends in onFailure.
        if (!gatt.requestMtu(mtu)) {
            onMtuChanged(mtu, BluetoothGatt.GATT_FAILURE);
        }
    }

    public void onMtuChanged(int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(mtu);
        } else {
            callback.onFailure(status);
        }
    }
}
