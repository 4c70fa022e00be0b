/*
 * Maps GATT characteristic UUIDs found on a connected device to their BluetoothGattCharacteristic
 * objects, and turns property reads, writes and indication subscriptions into BlueRock operations
 * on them. processServices must run before the other calls: it rebuilds the shared characteristics
 * map from the discovered services. Every other method looks up a characteristic by the property's
 * UUID. read, write and setPropertyListener report "Characteristic not found" when the lookup
 * fails. BlueRock callback results are forwarded to the caller's callback, and GATT errors are
 * wrapped in BluetoothException.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CharacteristicsProtocol implements Protocol<UUID> {

    /**
     * Keyed by characteristic UUID. A value is null where a matched service lacks that
     * characteristic, because getCharacteristic then returns null. The map is public, shared by
     * all methods below, and filled only by processServices.
     */
    public final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    @Override
    public boolean processServices(final BlueRock blueRock, final List<BluetoothGattService> services) {
        // Emptied first, so a second discovery keeps nothing from the previous service list.
        characteristics.clear();
        // Only the four known service UUIDs add entries, and any other service is skipped.
        for (final BluetoothGattService service : services) {
            if (VERSION_SERVICE.equals(service.getUuid())) {
                characteristics.put(HARDWARE_VERSION_CHAR,
                        service.getCharacteristic(HARDWARE_VERSION_CHAR));
                characteristics.put(SOFTWARE_VERSION_CHAR,
                        service.getCharacteristic(SOFTWARE_VERSION_CHAR));
            }
            if (CLOUD_AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(CLOUD_AUTH_LEVEL_CHAR,
                        service.getCharacteristic(CLOUD_AUTH_LEVEL_CHAR));
                characteristics.put(CLOUD_AUTH_CHALLENGE_CHAR,
                        service.getCharacteristic(CLOUD_AUTH_CHALLENGE_CHAR));
                characteristics.put(CLOUD_AUTH_VECTOR_CHANGE_CHAR,
                        service.getCharacteristic(CLOUD_AUTH_VECTOR_CHANGE_CHAR));
            }
            if (AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(AUTH_SEED_CHAR, service.getCharacteristic(AUTH_SEED_CHAR));
                characteristics.put(AUTH_VECTOR_CHAR, service.getCharacteristic(AUTH_VECTOR_CHAR));
            }
            if (ESTIMOTE_SERVICE.equals(service.getUuid())) {
                characteristics.put(UUID_NORMAL_CHAR, service.getCharacteristic(UUID_NORMAL_CHAR));
                characteristics.put(UUID_MOTION_CHAR, service.getCharacteristic(UUID_MOTION_CHAR));
                characteristics.put(MAJOR_CHAR, service.getCharacteristic(MAJOR_CHAR));
                characteristics.put(MINOR_CHAR, service.getCharacteristic(MINOR_CHAR));
                characteristics.put(BATTERY_CHAR, service.getCharacteristic(BATTERY_CHAR));
                characteristics.put(POWER_CHAR, service.getCharacteristic(POWER_CHAR));
                characteristics.put(TEMP_CHAR, service.getCharacteristic(TEMP_CHAR));
                characteristics.put(ACCELEROMETER_STATE_CHAR,
                        service.getCharacteristic(ACCELEROMETER_STATE_CHAR));
                characteristics.put(ACCELEROMETER_COUNTER_CHAR,
                        service.getCharacteristic(ACCELEROMETER_COUNTER_CHAR));
                characteristics.put(ADVERTISING_INTERVAL_CHAR,
                        service.getCharacteristic(ADVERTISING_INTERVAL_CHAR));
                characteristics.put(SERVICE_CONFIGURATION_CHAR,
                        service.getCharacteristic(SERVICE_CONFIGURATION_CHAR));
                characteristics.put(EDDYSTONE_UID_NAMESPACE_CHAR,
                        service.getCharacteristic(EDDYSTONE_UID_NAMESPACE_CHAR));
                characteristics.put(EDDYSTONE_UID_INSTANCE_CHAR,
                        service.getCharacteristic(EDDYSTONE_UID_INSTANCE_CHAR));
                characteristics.put(EDDYSTONE_URL_CHAR,
                        service.getCharacteristic(EDDYSTONE_URL_CHAR));
                characteristics.put(REAL_ID, service.getCharacteristic(REAL_ID));
            }
        }

        // True once any known service was seen, even if all its entries are null. For example, a
        // list holding only the version service without either version characteristic records two
        // null entries and returns true.
        return !characteristics.isEmpty();
    }

    @Override
    public boolean isAvailable(final PropertyId<UUID> propertyId) {
        // Tests the key only, so a characteristic recorded as null still counts as available,
        // while read and write on it report not found.
        return characteristics.containsKey(propertyId.id);
    }

    @Override
    public void writeProperty(final BlueRock blueRock, final PropertyId<UUID> propertyId, final byte[] value, final WriteCallback callback) {
        // A missing key and a null value both take this early failure, and no BlueRock call is
        // made.
        final BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
        if (characteristic == null) {
            callback.onFailure(new DeviceConnectionException("Characteristic not found"));
            return;
        }

        // The write call passes no bytes of its own, so the value has to be placed on the
        // characteristic object before it.
        characteristic.setValue(value);
        blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(final BluetoothGattCharacteristic result) {
                // A plain characteristic write carries no packet statuses, so success reports an
                // empty set.
                callback.onSuccess(Collections.<Packet.StatusType>emptySet());
            }

            @Override
            public void onFailure(final GattError error, final int status) {
                callback.onFailure(new BluetoothException(error, status));
            }
        });
    }

    @Override
    public void readProperty(final BlueRock blueRock, final PropertyId<UUID> propertyId, final ReadCallback callback) {
        final BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
        if (characteristic == null) {
            callback.onFailure(new DeviceConnectionException("Characteristic not found"));
            return;
        }

        blueRock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(final BluetoothGattCharacteristic result) {
                // Hands back the bytes held by the characteristic that BlueRock passed to the
                // callback.
                callback.onSuccess(result.getValue());
            }

            @Override
            public void onFailure(final GattError error, final int status) {
                callback.onFailure(new BluetoothException(error, status));
            }
        });
    }

    @Override
    public void setPropertyListener(final BlueRock blueRock, final PropertyId<UUID> propertyId, final ReadCallback listener) {
        final BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
        if (characteristic == null) {
            listener.onFailure(new DeviceConnectionException("Characteristic not found"));
            return;
        }
        // Subscribes through BlueRock indications. The listener gets the characteristic value on
        // success and a BluetoothException on a GATT error.
        blueRock.indicateCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(final BluetoothGattCharacteristic result) {
                listener.onSuccess(result.getValue());
            }

            @Override
            public void onFailure(final GattError error, final int status) {
                listener.onFailure(new BluetoothException(error, status));
            }
        });
    }

    @Override
    public void removePropertyListener(final BlueRock blueRock, final PropertyId<UUID> propertyId) {
        final BluetoothGattCharacteristic characteristic = characteristics.get(propertyId.id);
        if (characteristic == null) {
            return;
        }
        // Removal calls indicateCharacteristic with a null callback. Unlike the other methods, an
        // unknown property returns silently, since there is no callback to report to.
        blueRock.indicateCharacteristic(characteristic, null);
    }

    /**
     * Leaves the map as it is, and the next processServices call clears it.
     */
    @Override
    public void onDisconnected(final BlueRock blueRock) {
        // No implementation required
    }
}
