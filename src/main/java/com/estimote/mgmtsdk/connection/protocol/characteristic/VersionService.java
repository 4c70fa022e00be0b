/*
 * Holds the version service's two characteristics and reads their values as text.
 * processGattServices must run first to find them, and update stores each characteristic again
 * once its read completes, so the getters reflect the latest value. isBootloader builds on
 * getSoftwareVersion, which builds on text.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The version service: software ("A3.2.0", or "B1.4" while in bootloader) and hardware ("D3.4")
 * versions as text, known once their characteristics have been read.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VersionService extends BluetoothService {

    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            // Any service with the version UUID overwrites both entries, including with null when
            // a characteristic is absent.
            if (EstimoteUuid.VERSION_SERVICE.equals(service.getUuid())) {
                characteristics.put(EstimoteUuid.SOFTWARE_VERSION_CHAR, service.getCharacteristic(EstimoteUuid.SOFTWARE_VERSION_CHAR));
                characteristics.put(EstimoteUuid.HARDWARE_VERSION_CHAR, service.getCharacteristic(EstimoteUuid.HARDWARE_VERSION_CHAR));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        // Stores under the incoming UUID, so any characteristic passed here is kept.
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public boolean isAvailable() {
        return getSoftwareCharacteristic() != null && getHardwareCharacteristic() != null;
    }

    public BluetoothGattCharacteristic getSoftwareCharacteristic() {
        return characteristics.get(EstimoteUuid.SOFTWARE_VERSION_CHAR);
    }

    public BluetoothGattCharacteristic getHardwareCharacteristic() {
        return characteristics.get(EstimoteUuid.HARDWARE_VERSION_CHAR);
    }

    public Collection<BluetoothGattCharacteristic> getAvailableCharacteristics() {
        List<BluetoothGattCharacteristic> available = new ArrayList<>();
        // Skips the nulls processGattServices stores for characteristics the service lacked, so
        // the result may hold zero, one or two entries.
        for (BluetoothGattCharacteristic characteristic : characteristics.values()) {
            if (characteristic != null) {
                available.add(characteristic);
            }
        }
        return available;
    }

    public String getSoftwareVersion() {
        return text(getSoftwareCharacteristic());
    }

    public String getHardwareVersion() {
        return text(getHardwareCharacteristic());
    }

    public boolean isBootloader() {
        String software = getSoftwareVersion();
        // The software version starts with "B" in bootloader, e.g. "B1.4" gives true, "A3.2.0"
        // false; an unread version (null) gives false.
        return software != null && software.startsWith("B");
    }

    private String text(BluetoothGattCharacteristic characteristic) {
        // Decodes the bytes as UTF-8 and trims surrounding whitespace, e.g. " D3.4\n" becomes
        // "D3.4"; returns null when isCharacteristicReadable rejects the characteristic.
        return isCharacteristicReadable(characteristic)
                ? new String(characteristic.getValue(), Charset.forName("UTF-8")).trim() : null;
    }
}
