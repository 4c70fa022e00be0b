package com.estimote.coresdk.connection.gatt;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Queued descriptor write (enabling or disabling notifications). It has no callback: its
 * completion only frees the queue.
 */
@TargetApi(18)
public class GattDescriptorWriteOperation implements GattOperation {

  private final BluetoothGattDescriptor descriptor;
  private final byte[] value;

  public GattDescriptorWriteOperation(BluetoothGattDescriptor descriptor, byte[] value) {
    this.descriptor = descriptor;
    this.value = value;
  }

  @Override
  public void execute(BluetoothGatt gatt) {
    descriptor.setValue(value);
    gatt.writeDescriptor(descriptor);
  }
}
