/*
 * Keeps the three cloud authentication characteristics found among a device's GATT services, keyed
 * by UUID, for lookup by other code. processGattServices fills the map, update replaces entries
 * with newer characteristic objects, and isAvailable reports whether the key count is three.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CloudAuthService extends BluetoothService {

    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    /**
     * Entries are added without clearing, so repeated calls overwrite the same three keys. A null
     * value is stored when the service lacks one of them.
     */
    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (EstimoteUuid.CLOUD_AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(EstimoteUuid.CLOUD_AUTH_LEVEL_CHAR,
                        service.getCharacteristic(EstimoteUuid.CLOUD_AUTH_LEVEL_CHAR));
                characteristics.put(EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR,
                        service.getCharacteristic(EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR));
                characteristics.put(EstimoteUuid.CLOUD_AUTH_VECTOR_CHANGE_CHAR,
                        service.getCharacteristic(EstimoteUuid.CLOUD_AUTH_VECTOR_CHANGE_CHAR));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        // Keyed by the characteristic's own UUID, so any UUID can be added, not only the three
        // above.
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return characteristics.get(uuid);
    }

    public boolean isAvailable() {
        // Counts keys rather than non-null values, and requires exactly three.
        return characteristics.size() == 3;
    }
}
