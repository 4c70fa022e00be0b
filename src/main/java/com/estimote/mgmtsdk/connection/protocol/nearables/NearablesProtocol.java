/*
 * Reads and writes nearable properties over Bluetooth GATT. processServices records the auth
 * characteristics by property and subscribes to indications on one shared read/write
 * characteristic. Auth properties are read or written directly on their own characteristics. Every
 * other property goes to the shared characteristic as a little-endian frame: an op code, a 16-bit
 * id, a length byte and, for writes, the payload. The result arrives later as an indication, which
 * responseReceived matches to the single stored read or write callback; a later request replaces
 * the stored callback of an earlier one. Property listeners and disconnect handling do nothing.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.repackaged.guava.Objects;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @hide
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NearablesProtocol implements Protocol<NearableProperty> {

  /**
   * The first byte of each outgoing frame and of each indication tells a read from a write.
   */
  private static final byte OP_CODE_READ = (byte) 0x80;
  private static final byte OP_CODE_WRITE = 0x00;

  private static final UUID GENERIC_SERVICE = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
  private static final UUID READ_WRITE_CHAR_UUID = UUID.fromString("B9405001-F5F8-466E-AFF9-25556B57FE6D");

  private BluetoothGattCharacteristic readWriteChar;

  private ReadCallback currentReadCallback;
  private WriteCallback currentWriteCallback;

  /**
   * Filled only from the auth service; any property found here bypasses the framed protocol.
   */
  private final Map<NearableProperty, BluetoothGattCharacteristic> characteristics = new HashMap<>();

  @Override
  public boolean processServices(BlueRock rock, List<BluetoothGattService> services) {
    BluetoothGattService estimoteService = null;
    for (BluetoothGattService service : services) {
      if (Objects.equal(GENERIC_SERVICE, service.getUuid())) {
        estimoteService = service;
        break;
      } else if (EstimoteUuid.AUTH_SERVICE.equals(service.getUuid())) {
        characteristics.put(NearableProperty.AUTH_SEED, service.getCharacteristic(EstimoteUuid.AUTH_SEED_CHAR));
        characteristics.put(NearableProperty.AUTH_VECTOR, service.getCharacteristic(EstimoteUuid.AUTH_VECTOR_CHAR));
      }
    }

    if (characteristics.isEmpty()) {
      return false;
    }

    Preconditions.checkNotNull(estimoteService, "Unable to find Estimote service on this beacon");

    readWriteChar = estimoteService.getCharacteristic(READ_WRITE_CHAR_UUID);
    if (readWriteChar == null) {
      return false;
    }

    // Indication values are passed to responseReceived. A registration failure is only logged, and
    // the method still returns true.
    rock.indicateCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic characteristic) {
        responseReceived(characteristic.getValue());
      }

      @Override
      public void onFailure(GattError error, int status) {
        L.e(String.format("Unable to register for indication (%s, code=%d)", error.name(), status));
      }
    });
    return true;
  }

  /**
   * Each pending callback is cleared before it is invoked, so a callback that starts a new request
   * can register a fresh one. For example, the indication {0x80, 0x01, 0x02} with a read pending
   * delivers {0x01, 0x02}. Any other first byte fails the pending write if there is one, otherwise
   * the pending read, and the error message shows that byte in hex.
   */
  private void responseReceived(byte[] value) {
    if (value[0] == OP_CODE_READ && currentReadCallback != null) {
      ReadCallback callback = currentReadCallback;
      currentReadCallback = null;
      byte[] data = new byte[value.length - 1];
      System.arraycopy(value, 1, data, 0, value.length - 1);
      callback.onSuccess(data);
    } else if (value[0] == OP_CODE_WRITE && currentWriteCallback != null) {
      WriteCallback callback = currentWriteCallback;
      currentWriteCallback = null;
      callback.onSuccess(Collections.<Packet.StatusType>emptySet());
    } else {
      if (currentWriteCallback != null) {
        WriteCallback callback = currentWriteCallback;
        currentWriteCallback = null;
        callback.onFailure(new DeviceConnectionException(String.format("Error: %x", value[0])));
      } else if (currentReadCallback != null) {
        ReadCallback callback = currentReadCallback;
        currentReadCallback = null;
        callback.onFailure(new DeviceConnectionException(String.format("Error: %x", value[0])));
      } else {
        L.d("Response unhandled. No callback registered.");
      }
    }
  }

  @Override
  public boolean isAvailable(PropertyId<NearableProperty> propertyId) {
    // Every property is reported as available, whichever path it uses.
    return true;
  }

  @Override
  public void writeProperty(BlueRock rock, final PropertyId<NearableProperty> propertyId,
                            byte[] data, final WriteCallback callback) {
    // Auth properties are written directly, and the callback fires as soon as the GATT write
    // completes.
    final BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
    if (characteristic != null) {
      characteristic.setValue(data);
      rock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic result) {
          callback.onSuccess(Collections.<Packet.StatusType>emptySet());
        }

        @Override
        public void onFailure(GattError error, int status) {
          callback.onFailure(new BluetoothException(error, status));
        }
      });
      return;
    }

    // The frame is the property length plus 4 bytes: op code, 2-byte id and length byte. For id
    // 0x0102, length 2 and data {0xAA, 0xBB}, the frame is {0x00, 0x02, 0x01, 0x02, 0xAA, 0xBB}.
    // Data longer than the length overflows the buffer, and shorter data leaves trailing zeros.
    final ByteBuffer buffer = ByteBuffer.allocate(propertyId.id.length + 4).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(OP_CODE_WRITE);
    buffer.putShort(propertyId.id.id);
    buffer.put((byte) propertyId.id.length);
    buffer.put(data);

    readWriteChar.setValue(buffer.array());
    // The callback is stored before the write starts, so an indication that arrives quickly finds
    // it.
    currentWriteCallback = callback;
    rock.writeCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      // GATT write completion is not the result; the device's answer comes through the indication
      // handled by responseReceived.
      @Override
      public void onSuccess(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

      }

      @Override
      public void onFailure(GattError error, int status) {
        callback.onFailure(new BluetoothException(error, status));
      }
    });
  }

  @Override
  public void readProperty(BlueRock rock, final PropertyId<NearableProperty> property,
                           final ReadCallback callback) {
    BluetoothGattCharacteristic characteristic = characteristics.get(property.id);
    if (characteristic != null) {
      rock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
        @Override
        public void onSuccess(BluetoothGattCharacteristic result) {
          callback.onSuccess(result.getValue());
        }

        @Override
        public void onFailure(GattError error, int status) {
          callback.onFailure(new BluetoothException(error, status));
        }
      });
      return;
    }

    // A read frame has no payload. For id 0x0102 and length 4, it is {0x80, 0x02, 0x01, 0x04}, and
    // the value comes back in a later indication.
    final ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(OP_CODE_READ);
    buffer.putShort(property.id.id);
    buffer.put((byte) property.id.length);

    readWriteChar.setValue(buffer.array());
    currentReadCallback = callback;

    rock.writeCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic bluetoothGattCharacteristic) {

      }

      @Override
      public void onFailure(GattError error, int status) {
        // The failure message includes the register id in hex and the GATT error name and status
        // code.
        callback.onFailure(new DeviceConnectionException(
            String.format("Unable to read from register %x (%s, code=%d)", property.id.id, error.name(), status)));
      }
    });
  }

  @Override
  public void setPropertyListener(BlueRock rock, PropertyId<NearableProperty> property, ReadCallback callback) {
    // not supported
  }

  @Override
  public void removePropertyListener(BlueRock rock, PropertyId<NearableProperty> propertyId) {
    // not supported
  }

  @Override
  public void onDisconnected(BlueRock rock) {
    // not required
  }
}
