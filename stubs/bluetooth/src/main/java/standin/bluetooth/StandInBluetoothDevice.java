// Stand-in for a phone's GATT client connections under Robolectric: this shadow of BluetoothDevice
// keeps Robolectric's BluetoothGatt creation and then connects the new BluetoothGatt to the
// GattPeripheral in range at the device's address, answering through the app's callback.
package standin.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Each connectGatt overload lets Robolectric's shadow build the BluetoothGatt, then gives that
 * gatt's StandInBluetoothGatt shadow a GattPeripheral.Link over the gatt, the app's callback and
 * any handler, and opens the link.
 */
@Implements(BluetoothDevice.class)
public class StandInBluetoothDevice extends ShadowBluetoothDevice {

  @Implementation
  @Override
  protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
    return connecting(super.connectGatt(context, autoConnect, callback), callback, null);
  }

  @Implementation
  @Override
  protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
    return connecting(super.connectGatt(context, autoConnect, callback, transport), callback, null);
  }

  @Implementation(minSdk = Build.VERSION_CODES.O)
  @Override
  protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport, int phy) {
    return connecting(super.connectGatt(context, autoConnect, callback, transport, phy), callback, null);
  }

  @Implementation(minSdk = Build.VERSION_CODES.O)
  @Override
  protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport, int phy,
      Handler handler) {
    return connecting(super.connectGatt(context, autoConnect, callback, transport, phy, handler), callback, handler);
  }

  private static BluetoothGatt connecting(BluetoothGatt gatt, BluetoothGattCallback callback, Handler handler) {
    StandInBluetoothGatt shadow = Shadow.extract(gatt);
    shadow.link = new GattPeripheral.Link(gatt, callback, handler);
    shadow.link.open();
    return gatt;
  }
}
