/*
 * Resolves a MAC address to an Android BluetoothDevice through the system adapter and opens GATT
 * connections to it for BlueRock. BlueRock also reads bluetoothDevice directly to ask the system
 * for the device's GATT connection state.
 */
package com.estimote.coresdk.connection.bluerock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.recognition.utils.MacAddress;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlueRockDevice {

  final BluetoothDevice bluetoothDevice;

  public BlueRockDevice(final Context context, final MacAddress macAddress) {
    bluetoothDevice = deviceFromMacAddress(context, macAddress);
  }

  @SuppressLint("NewApi")
  public BluetoothGatt connectGatt(final Context context, final boolean autoConnect, final
  BluetoothGattCallback callback) {
    // From Marshmallow on, the connection is pinned to LE transport; older versions take no
    // transport argument.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return bluetoothDevice.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    } else {
      return bluetoothDevice.connectGatt(context, autoConnect, callback);
    }
  }


  protected BluetoothDevice deviceFromMacAddress(final Context context, final MacAddress
      macAddress) {
    final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context
        .BLUETOOTH_SERVICE);
    final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    // The address is passed in its standard string form; getRemoteDevice throws
    // IllegalArgumentException for an invalid address.
    return bluetoothAdapter.getRemoteDevice(macAddress.toStandardString());
  }
}
