/*
 * Runs one queued characteristic write. execute configures the characteristic and starts the
 * write. onWrite is called either with the stack's result or directly when the start is refused,
 * and it turns the status into a success or failure callback.
 */
package com.estimote.coresdk.connection.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.coresdk.connection.bluerock.BlueRock;

/**
 * Queued write of one characteristic. The value is the one taken when the write was queued; the
 * outcome arrives later through onWrite.
 */
@TargetApi(18)
public class GattCharacteristicWriteOperation implements GattOperation {

  private final BluetoothGattCharacteristic characteristic;
  private final BlueRock.OperationCallback<BluetoothGattCharacteristic> callback;
  private final boolean noResponse;
  private final byte[] value;

  public GattCharacteristicWriteOperation(BluetoothGattCharacteristic characteristic,
                                          BlueRock.OperationCallback<BluetoothGattCharacteristic> callback,
                                          boolean noResponse, byte[] value) {
    this.characteristic = characteristic;
    this.callback = callback;
    this.noResponse = noResponse;
    this.value = value;
  }

  @Override
  public void execute(BluetoothGatt gatt) {
    // The write type and value are set at execution time, just before the request, because the
    // stack sends whatever the characteristic object holds at that moment.
    characteristic.setWriteType(noResponse
        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    characteristic.setValue(value);
    // writeCharacteristic returns false when the request could not be started, so no result
    // callback follows; the failure is reported here with GATT_FAILURE.
    if (!gatt.writeCharacteristic(characteristic)) {
      onWrite(characteristic, BluetoothGatt.GATT_FAILURE);
    }
  }

  public void onWrite(BluetoothGattCharacteristic characteristic, int status) {
    if (status == BluetoothGatt.GATT_SUCCESS) {
      callback.onSuccess(characteristic);
    } else {
      // The raw status is passed along as well, because codes that GattError does not list map to
      // UNKNOWN.
      callback.onFailure(GattError.getGettError(status), status);
    }
  }
}
