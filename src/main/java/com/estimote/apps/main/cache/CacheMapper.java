/*
 * Converts cloud Device records into the lighter ThinCloudDevice objects. transformToList walks
 * the input in order and hands each element to transform. transform copies the hex identifier and
 * the shadow name, copies the battery level when a status is present, and takes settings from the
 * first advertiser of each kind (iBeacon, Eddystone-URL, Eddystone-UID). It then resolves the
 * hardware type string through a read-only table filled once at class load, falling back to
 * PROXIMITY_BEACON when the string has no entry.
 */
package com.estimote.apps.main.cache;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.recognition.packets.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheMapper {

    /**
     * Keys are matched by exact, case-sensitive string equality, so "Beacon" finds no entry and
     * takes the fallback in transform.
     */
    private final static Map<String, DeviceType> DEVICE_TYPE_MAP = new HashMap<>();

    static {
        DEVICE_TYPE_MAP.put("mirror", DeviceType.MIRROR);
        DEVICE_TYPE_MAP.put("lte_beacon", DeviceType.LTE_BEACON);
        DEVICE_TYPE_MAP.put("beacon", DeviceType.PROXIMITY_BEACON);
        DEVICE_TYPE_MAP.put("sticker", DeviceType.NEARABLE);
    }

    /**
     * device.identifier and device.shadow are dereferenced without a null check, so a Device
     * missing either one throws NullPointerException and aborts the whole list conversion.
     */
    private static ThinCloudDevice transform(Device device) {
        ThinCloudDevice thinDevice = new ThinCloudDevice();
        thinDevice.setIdentifier(device.identifier.toHexString());
        thinDevice.setName(device.shadow.name);

        // When status is absent, setBatteryPercentage is never called and the battery keeps
        // whatever default ThinCloudDevice has.
        if (device.status != null) {
            thinDevice.setBatteryPercentage(device.status.batteryPercentage);
        }

        if (device.settings != null) {
            if (device.settings.advertisers != null) {
                // An empty or missing iBeacon list leaves all four iBeacon fields unset. Otherwise
                // only element 0 is read, and a null enabled flag is stored as false.
                if (device.settings.advertisers.iBeacon != null && !device.settings.advertisers.iBeacon.isEmpty()) {
                    Device.BeaconAdvertiser iBeaconAdvertiser = device.settings.advertisers.iBeacon.get(0);
                    thinDevice.setiBeaconEnabled(iBeaconAdvertiser.enabled != null ? iBeaconAdvertiser.enabled : false);
                    thinDevice.setMajor(String.valueOf(iBeaconAdvertiser.major));
                    thinDevice.setMinor(String.valueOf(iBeaconAdvertiser.minor));
                    thinDevice.setUUID(String.valueOf(iBeaconAdvertiser.uuid));
                }

                // The same first-element rule applies here; a missing URL advertiser leaves both
                // the enabled flag and the url untouched.
                if (device.settings.advertisers.eddystoneUrl != null && !device.settings.advertisers.eddystoneUrl.isEmpty()) {
                    Device.EddystoneUrlAdvertiser eddystoneUrlAdvertiser = device.settings.advertisers.eddystoneUrl.get(0);
                    thinDevice.setEddystoneUrlEnabled(eddystoneUrlAdvertiser.enabled != null ? eddystoneUrlAdvertiser.enabled : false);
                    thinDevice.setUrl(eddystoneUrlAdvertiser.url);
                }

                if (device.settings.advertisers.eddystoneUid != null && !device.settings.advertisers.eddystoneUid.isEmpty()) {
                    Device.EddystoneUidAdvertiser eddystoneUidAdvertiser = device.settings.advertisers.eddystoneUid.get(0);
                    thinDevice.setEddystoneUidEnabled(eddystoneUidAdvertiser.enabled != null ? eddystoneUidAdvertiser.enabled : false);
                    thinDevice.setInstance(eddystoneUidAdvertiser.instance);
                    thinDevice.setNamespace(eddystoneUidAdvertiser.namespace);
                }
            }
        }

        // An unmapped or null hardwareType makes get return null, and the ternary turns that into
        // PROXIMITY_BEACON. For example, "sticker" yields NEARABLE, while "gateway" yields
        // PROXIMITY_BEACON, just as "beacon" does.
        DeviceType deviceType = DEVICE_TYPE_MAP.get(device.hardwareType);
        thinDevice.setDeviceType(deviceType != null ? deviceType: DeviceType.PROXIMITY_BEACON);

        return thinDevice;
    }

    /**
     * Returns a new list with one entry per input device, in the same order; an empty input gives
     * an empty list.
     */
    public static List<ThinCloudDevice> transformToList(List<Device> list) {
        List<ThinCloudDevice> result = new ArrayList<>();
        for (Device device : list) {
            result.add(transform(device));
        }
        return result;
    }
}
