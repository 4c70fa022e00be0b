/*
 * Collects the command, response and data characteristics of the OTA service into a map keyed by
 * UUID. processGattServices fills the map from discovered services, update replaces an entry with
 * a newer characteristic object, and getCharacteristic looks entries up.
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
 * Keeps the characteristics of the OTA service (command, response and data)
 * used for firmware upgrades.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OtaService extends BluetoothService {

    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public void processGattServices(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service : gattServices) {
            // If no service has the OTA UUID, the map stays empty and every lookup returns null.
            if (EstimoteUuid.OTA_SERVICE.equals(service.getUuid())) {
                characteristics.put(EstimoteUuid.OTA_COMMAND, service.getCharacteristic(EstimoteUuid.OTA_COMMAND));
                characteristics.put(EstimoteUuid.OTA_RESPONSE, service.getCharacteristic(EstimoteUuid.OTA_RESPONSE));
                characteristics.put(EstimoteUuid.OTA_DATA, service.getCharacteristic(EstimoteUuid.OTA_DATA));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        // Stores any characteristic under its own UUID, including ones outside the OTA service.
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return characteristics.get(uuid);
    }

}
