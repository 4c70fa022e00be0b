/*
 * Builds, for each device type, a map from SettingId to the Accessor that reads and writes that
 * setting on a cloud Device.Settings object. Location beacons and nearables get a copy of the
 * shared CloudSettingsMapping.settingsMap, and proximity beacons get a copy in which the protocol
 * enable flags, advertising intervals and TX power entries are wrapped. Any other type gets an
 * empty map. Each non-empty result is a new LinkedHashMap, so callers can change it without
 * touching the shared map, and it keeps the shared map's iteration order.
 */
package com.estimote.mgmtsdk.connection.strategy.sync;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMapping.Accessor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link CloudSettingsMapping} factory class that returns correct settings map depending on
 * {@link DeviceType}.
 * Contains conversion logic to make it feel like settings set is unique for each {@link DeviceType}
 * (some devices have "fake" nearby settings like EddystoneUID etc.).
 */
public class CloudSettingsMappingFactory {

    private CloudSettingsMappingFactory() {
    }

    /**
     * A null deviceType makes the switch throw NullPointerException. The empty map returned for
     * other types is immutable, so a caller that puts into it gets UnsupportedOperationException.
     */
    public static Map<SettingId, Accessor> createCloudSettingsMapping(DeviceType deviceType) {
        switch (deviceType) {
            case LOCATION_BEACON:
                return mappingForLocationBeacons();
            case PROXIMITY_BEACON:
                return mappingForProximityBeacons();
            case NEARABLE:
                return mappingForNearables();
            default:
                return Collections.emptyMap();
        }
    }

    private static Map<SettingId, Accessor> mappingForLocationBeacons() {
        return new LinkedHashMap<>(CloudSettingsMapping.settingsMap);
    }

    private static Map<SettingId, Accessor> mappingForProximityBeacons() {
        // The base accessors are read from this copy before any of them is replaced. The wrappers
        // below then delegate to the originals; if they looked up the map instead, a wrapper's
        // read would call itself.
        final Map<SettingId, Accessor> mapping = new LinkedHashMap<>(CloudSettingsMapping.settingsMap);

        // Setup nearby protocol settings for proximity beacons
        final Accessor iBeacon = mapping.get(SettingId.IBEACON_ENABLE);
        final Accessor eddystoneUid = mapping.get(SettingId.EDDYSTONE_UID_ENABLE);
        final Accessor eddystoneUrl = mapping.get(SettingId.EDDYSTONE_URL_ENABLE);

        mapping.put(SettingId.IBEACON_ENABLE, new Accessor() {
            @Override
            public Object read(Device.Settings settings) {
                return iBeacon.read(settings);
            }

            @Override
            public void write(Device.Settings settings, Object value) {
                iBeacon.write(settings, value);
                // Enabling one protocol turns the other two off. For example, writing
                // IBEACON_ENABLE = true stores true and then writes false to Eddystone UID and
                // URL. Writing false or null only stores that value, and a non-Boolean value
                // throws ClassCastException.
                if (value != null && (Boolean) value) {
                    eddystoneUid.write(settings, false);
                    eddystoneUrl.write(settings, false);
                }
            }
        });

        mapping.put(SettingId.EDDYSTONE_UID_ENABLE, new Accessor() {
            @Override
            public Object read(Device.Settings settings) {
                return eddystoneUid.read(settings);
            }

            @Override
            public void write(Device.Settings settings, Object value) {
                eddystoneUid.write(settings, value);
                // Same exclusivity rule as the iBeacon wrapper: a true value for Eddystone UID
                // clears iBeacon and Eddystone URL.
                if (value != null && (Boolean) value) {
                    iBeacon.write(settings, false);
                    eddystoneUrl.write(settings, false);
                }
            }
        });

        mapping.put(SettingId.EDDYSTONE_URL_ENABLE, new Accessor() {
            @Override
            public Object read(Device.Settings settings) {
                return eddystoneUrl.read(settings);
            }

            @Override
            public void write(Device.Settings settings, Object value) {
                eddystoneUrl.write(settings, value);
                // A true value for Eddystone URL clears iBeacon and Eddystone UID. A false value
                // leaves them as they were.
                if (value != null && (Boolean) value) {
                    iBeacon.write(settings, false);
                    eddystoneUid.write(settings, false);
                }
            }
        });

        // Hide different advertising intervals and TxPower values set for each protocol
        putLinkedWriteAccessorsToMap(mapping, new SettingId[] {
                SettingId.IBEACON_ADVERTISING_INTERVAL,
                SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL,
                SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL,
                SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL
        });
        // With this and the interval group above, writing any one of the four ids in a group
        // writes the same value to all four. Reads still return each id's own stored value.
        putLinkedWriteAccessorsToMap(mapping, new SettingId[] {
                SettingId.IBEACON_TX_POWER,
                SettingId.EDDYSTONE_UID_TX_POWER,
                SettingId.EDDYSTONE_URL_TX_POWER,
                SettingId.EDDYSTONE_TLM_TX_POWER
        });

        return mapping;
    }

    private static Map<SettingId, Accessor> mappingForNearables() {
        return new LinkedHashMap<>(CloudSettingsMapping.settingsMap);
    }

    /**
     * All old accessors for the given ids are captured before any is replaced, so a fan-out write
     * calls the base accessors and never another wrapper. An id missing from the map is captured
     * as null and makes any later read or write through the group throw NullPointerException.
     */
    public static void putLinkedWriteAccessorsToMap(Map<SettingId, Accessor> map,
                                              final SettingId[] settingsIds) {
        final Map<SettingId, Accessor> oldAccessors = new LinkedHashMap<>();

        for (SettingId settingId : settingsIds) {
            oldAccessors.put(settingId, map.get(settingId));
        }

        for (final SettingId settingId : settingsIds) {
            map.put(settingId, new Accessor() {
                @Override
                public Object read(Device.Settings settings) {
                    return oldAccessors.get(settingId).read(settings);
                }

                @Override
                public void write(Device.Settings settings, Object value) {
                    // Writes go to every id in array order, including the one that was requested.
                    for (SettingId id : settingsIds) {
                        oldAccessors.get(id).write(settings, value);
                    }
                }
            });
        }
    }
}
