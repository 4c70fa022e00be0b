/*
 * Wraps one GATT descriptor read as a GattOperation. execute asks the BluetoothGatt to start the
 * read, and onRead reports the outcome to the stored callback. When the stack refuses to start the
 * read, execute calls onRead itself with GATT_FAILURE, so success and failure both arrive through
 * onRead.
 */
package com.estimote.coresdk.connection.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.estimote.coresdk.connection.bluerock.BlueRock;

@TargetApi(18)
public class GattDescriptorReadOperation implements GattOperation {

    private final BluetoothGattDescriptor descriptor;
    /**
     * The constructor takes a raw OperationCallback, so the descriptor type argument here is not
     * checked when the field is assigned.
     */
    private final BlueRock.OperationCallback<BluetoothGattDescriptor> callback;

    public GattDescriptorReadOperation(BluetoothGattDescriptor descriptor, BlueRock.OperationCallback callback) {
        this.descriptor = descriptor;
        this.callback = callback;
    }

    @Override
    public void execute(BluetoothGatt gatt) {
        if (!gatt.readDescriptor(descriptor)) {
            onRead(descriptor, BluetoothGatt.GATT_FAILURE);
        }
    }

    public void onRead(BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(descriptor);
        } else {
            callback.onFailure(GattError.getGettError(status), status);
        }
    }
}
