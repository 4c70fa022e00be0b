// Stand-in for a phone's GATT client under Robolectric: this shadow of BluetoothGatt hands the
// requests of a connection made through StandInBluetoothDevice to its GattPeripheral link, which
// answers through the app's BluetoothGattCallback. A BluetoothGatt made any other way keeps
// Robolectric's own shadow behaviour.
package standin.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import java.util.List;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Each override checks link: when it is null, as on a BluetoothGatt not made through
 * StandInBluetoothDevice, Robolectric's ShadowBluetoothGatt handles the call; otherwise the link
 * gets it. The older boolean writeCharacteristic and writeDescriptor give false on a null value
 * and true only on SUCCESS from the link; close runs Robolectric's close before disconnecting the
 * link.
 */
@Implements(BluetoothGatt.class)
public class StandInBluetoothGatt extends ShadowBluetoothGatt {

  GattPeripheral.Link link;

  @Implementation
  @Override
  protected boolean connect() {
    if (link == null) {
      return super.connect();
    }
    if (!link.isOpen()) {
      link.open();
    }
    return true;
  }

  @Implementation
  @Override
  protected void disconnect() {
    if (link == null) {
      super.disconnect();
    } else {
      link.disconnect(false);
    }
  }

  @Implementation
  @Override
  protected void close() {
    super.close();
    if (link != null) {
      link.disconnect(true);
    }
  }

  @Implementation
  @Override
  protected boolean requestMtu(int mtu) {
    return link == null ? super.requestMtu(mtu) : link.requestMtu(mtu);
  }

  @Implementation
  @Override
  protected boolean discoverServices() {
    return link == null ? super.discoverServices() : link.discoverServices();
  }

  @Implementation
  @Override
  protected List<BluetoothGattService> getServices() {
    return link == null ? super.getServices() : link.services();
  }

  @Implementation
  @Override
  protected BluetoothGattService getService(UUID uuid) {
    if (link == null) {
      return super.getService(uuid);
    }
    for (BluetoothGattService service : link.services()) {
      if (service.getUuid().equals(uuid)) {
        return service;
      }
    }
    return null;
  }

  @Implementation
  @Override
  protected boolean readRemoteRssi() {
    return link == null ? super.readRemoteRssi() : link.readRemoteRssi();
  }

  @Implementation
  @Override
  protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
    return link == null ? super.readCharacteristic(characteristic) : link.read(characteristic);
  }

  @Implementation
  @Override
  protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
    if (link == null) {
      return super.writeCharacteristic(characteristic);
    }
    byte[] value = characteristic.getValue();
    return value != null && link.write(characteristic, value, characteristic.getWriteType()) == BluetoothStatusCodes.SUCCESS;
  }

  @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
  @Override
  protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
    return link == null ? super.writeCharacteristic(characteristic, value, writeType) : link.write(characteristic, value, writeType);
  }

  @Implementation
  @Override
  protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
    if (link == null) {
      return super.writeDescriptor(descriptor);
    }
    byte[] value = descriptor.getValue();
    return value != null && link.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
  }

  @Implementation(minSdk = Build.VERSION_CODES.TIRAMISU)
  @Override
  protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
    return link == null ? super.writeDescriptor(descriptor, value) : link.writeDescriptor(descriptor, value);
  }

  @Implementation
  @Override
  protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
    return link == null ? super.setCharacteristicNotification(characteristic, enable) : link.setCharacteristicNotification(characteristic, enable);
  }
}
