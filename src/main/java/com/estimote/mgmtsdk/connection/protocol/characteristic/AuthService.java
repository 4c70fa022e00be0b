/*
 * Tracks the offline authentication service's seed and vector characteristics. processGattServices
 * fills the map from a discovered service list, update replaces entries as newer values arrive,
 * and isAvailable tells whether both were found. Entries are never removed, only overwritten.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The offline authentication service: seed and vector characteristics.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AuthService extends BluetoothService {

    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            // Android's getCharacteristic returns null when the service lacks that UUID, so a null
            // is stored and isAvailable stays false.
            if (EstimoteUuid.AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(EstimoteUuid.AUTH_SEED_CHAR, service.getCharacteristic(EstimoteUuid.AUTH_SEED_CHAR));
                characteristics.put(EstimoteUuid.AUTH_VECTOR_CHAR, service.getCharacteristic(EstimoteUuid.AUTH_VECTOR_CHAR));
            }
        }
    }

    @Override
    void update(BluetoothGattCharacteristic characteristic) {
        // Keyed by the characteristic's own UUID, so any UUID passed in is kept, not only the seed
        // and vector.
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public boolean isAvailable() {
        return getAuthSeedCharacteristic() != null && getAuthVectorCharacteristic() != null;
    }

    public BluetoothGattCharacteristic getAuthSeedCharacteristic() {
        return characteristics.get(EstimoteUuid.AUTH_SEED_CHAR);
    }

    public BluetoothGattCharacteristic getAuthVectorCharacteristic() {
        return characteristics.get(EstimoteUuid.AUTH_VECTOR_CHAR);
    }
}
