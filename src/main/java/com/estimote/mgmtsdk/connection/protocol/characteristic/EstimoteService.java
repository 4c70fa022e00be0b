/*
 * Collects the characteristics of the Estimote GATT service keyed by UUID and gives typed access
 * to some of them. processGattServices fills the map and, when a temperature characteristic
 * exists, builds a separate trigger characteristic for it. update swaps in fresher characteristic
 * objects, and the getters read from the same map. Static helpers reverse byte order and read the
 * first byte as unsigned.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteService extends BluetoothService {

    /**
     * Values can be null where the service lacks a characteristic, and getAvailableCharacteristics
     * filters these out.
     */
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    /**
     * Stays null until a service with a temperature characteristic is processed.
     */
    private BluetoothGattCharacteristic temperatureReadTriggerCharacteristic;

    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (ESTIMOTE_SERVICE.equals(service.getUuid())) {
                characteristics.put(UUID_NORMAL_CHAR,
                        service.getCharacteristic(UUID_NORMAL_CHAR));
                characteristics.put(UUID_MOTION_CHAR,
                        service.getCharacteristic(UUID_MOTION_CHAR));
                characteristics.put(MAJOR_CHAR,
                        service.getCharacteristic(MAJOR_CHAR));
                characteristics.put(MINOR_CHAR,
                        service.getCharacteristic(MINOR_CHAR));
                characteristics.put(BATTERY_CHAR,
                        service.getCharacteristic(BATTERY_CHAR));
                characteristics.put(POWER_CHAR,
                        service.getCharacteristic(POWER_CHAR));
                characteristics.put(TEMP_CHAR,
                        service.getCharacteristic(TEMP_CHAR));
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

                BluetoothGattCharacteristic tempCharacteristic = getCharacteristic(TEMP_CHAR);
                if (tempCharacteristic != null) {
                    // A new object with the same UUID, properties and permissions, so the trigger
                    // value can be set on it without changing the value held by the mapped
                    // temperature characteristic.
                    temperatureReadTriggerCharacteristic = new BluetoothGattCharacteristic(tempCharacteristic.getUuid(),
                            tempCharacteristic.getProperties(), tempCharacteristic.getPermissions());
                    // Attached to the same service as the original, so that service then holds two
                    // characteristics with this UUID.
                    tempCharacteristic.getService().addCharacteristic(temperatureReadTriggerCharacteristic);

                    // temperature read trigger value
                    temperatureReadTriggerCharacteristic.setValue(new byte[]{(byte) 0xFF, (byte) 0xFF});
                }
            }
        }
    }

    public Integer getBatteryPercent() {
        BluetoothGattCharacteristic characteristic = characteristics.get(BATTERY_CHAR);
        // Null when the characteristic is missing or not readable. Otherwise it returns the first
        // byte as 0 to 255, so a stored byte 0x9C yields 156 instead of -100.
        return isCharacteristicReadable(characteristic) ?
                Integer.valueOf(getUnsignedByte(characteristic.getValue())) : null;
    }

    public BluetoothGattCharacteristic getTemperatureReadTriggerCharacteristic() {
        return temperatureReadTriggerCharacteristic;
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public Collection<BluetoothGattCharacteristic> getAvailableCharacteristics() {
        List<BluetoothGattCharacteristic> available = new ArrayList<>(characteristics.values());
        // Removes every null entry, since removeAll drops all elements equal to the singleton's
        // null.
        available.removeAll(Collections.singleton(null));
        // REAL_ID is left out of the result even when it is present.
        available.remove(characteristics.get(REAL_ID));
        return available;
    }

    private static int getUnsignedByte(byte[] bytes) {
        // Only the first byte is read, and an empty array throws an index exception here.
        byte b = bytes[0];
        return unsignedByteToInt(b);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return characteristics.get(uuid);
    }

    /**
     * Returns a copy of the given array with its byte order reversed.
     */
    public static byte[] reverseBytes(byte[] values) {
        byte[] copiedBytes = Arrays.copyOf(values, values.length);
        // Working on the copy leaves the caller's array untouched, because the three-argument form
        // swaps in place.
        return reverseBytes(copiedBytes, 0, copiedBytes.length);
    }

    /**
     * Reverses length bytes from start, in place, and returns the same array. Two indexes walk
     * inward, swapping as they go. For {1,2,3,4} with start 0 and length 4, the swaps are 0 with 3
     * and 1 with 2, giving {4,3,2,1}. An odd length leaves the middle byte, and length 0 or 1
     * swaps nothing.
     */
    static byte[] reverseBytes(byte[] bytes, int start, int length) {
        int i = start;
        int j = length + start - 1;
        byte temporary;
        while (j > i) {
            temporary = bytes[j];
            bytes[j] = bytes[i];
            bytes[i] = temporary;
            j--;
            i++;
        }
        return bytes;
    }

    private static int unsignedByteToInt(byte b) {
        // Masking clears the sign extension, so byte -1 becomes 255.
        return b & 0xFF;
    }
}
