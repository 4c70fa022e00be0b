/*
 * Exposes per-packet device settings for the Telemetry, Connectivity, Location and Nearable packet
 * types, plus three numbered generic advertiser slots, as typed DeviceSetting objects. A caller
 * reaches a group through its public field and calls an accessor, which asks the shared
 * DeviceSettingBuilder for a builder keyed by one SettingId. Almost every accessor uses the
 * builder's default read and write handlers, so the groups differ only in which SettingId and
 * value type they map. Generic picks its four SettingIds once, from its slot number, when it is
 * constructed.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.UUID;

/**
 * Class used as a proxy to access device settings mapped to specific Estimote packets.
 * <p>
 * Note: Setting mapped by this class control only one packet type.
 */
public class EstimotePackets {

    /**
     * Shared by every inner group. Each accessor asks it for a new builder keyed by a SettingId,
     * so nothing is cached here and every call runs the whole chain again.
     */
    private final DeviceSettingBuilder builder;

    /**
     * The group instances are created in field initializers, which run before the constructor
     * assigns builder. This works because the inner classes read builder only when an accessor is
     * called, never while they are being constructed.
     */
    public final Telemetry telemetry = new Telemetry();
    public final Connectivity connectivity = new Connectivity();
    public final Location location = new Location();
    public final Nearable nearable = new Nearable();

    /**
     * These are the three generic advertiser slots, numbered 0 to 2. Generic rejects any other
     * number, so a new slot needs a new case in its constructor and matching SettingId values.
     */
    public final Generic generic0 = new Generic(0);
    public final Generic generic1 = new Generic(1);
    public final Generic generic2 = new Generic(2);

    public EstimotePackets(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /**
     * Each accessor here uses the default read and write handlers, and only the SettingId differs.
     * The type parameter of each returned DeviceSetting has to match the setting that SettingId
     * maps.
     */
    public class Telemetry {

        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.TELEMETRY_EN)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.TELEMETRY_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.TELEMETRY_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

    }

    public class Connectivity {

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.CONNECTIVITY_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.CONNECTIVITY_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

    }

    public class Location {

        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(SettingId.LOCATION_EN)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.LOCATION_ADVERTISING_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.LOCATION_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

    }

    /**
     * Besides the interval and power, this group also exposes the uuid, major, minor and Eddystone
     * URL settings, all with default read and write handling.
     */
    public class Nearable {

        public DeviceSetting<NearableMode> broadcastingScheme() {
            return builder.newBuilder(SettingId.NEARABLE_BROADCASTING_SCHEME)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(SettingId.NEARABLE_INTERVAL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(SettingId.NEARABLE_TX_POWER)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> minor() {
            return builder.newBuilder(SettingId.NEARABLE_MINOR)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> major() {
            return builder.newBuilder(SettingId.NEARABLE_MAJOR)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<UUID> uuid() {
            return builder.newBuilder(SettingId.NEARABLE_UUID)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<String> eddystoneUrl() {
            return builder.newBuilder(SettingId.NEARABLE_EDDYSTONE_URL)
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

    }

    /**
     * This is one advertiser slot, chosen by number at construction. Its four SettingIds are fixed
     * at that point, and each accessor reads one fixed index.
     */
    public class Generic {
        /**
         * The constructor and the accessors share this index layout: 0 enable, 1 transmit power, 2
         * advertising interval, 3 advertising data. Changing the order here means changing the
         * index in the matching accessor too.
         */
        SettingId[] settingSet = new SettingId[4];

        /**
         * The constructor is package-private, so only EstimotePackets creates slots. For example,
         * id 1 fills the array with the INSTANCE_1 ids, while id 3 throws
         * IllegalArgumentException. Because this runs in a field initializer of the outer class,
         * that exception would abort construction of EstimotePackets.
         */
        Generic(int id) {
            switch (id) {
                case 0:
                    settingSet[0] = SettingId.GENERIC_ADVERTISER_INSTANCE_0_ENABLE;
                    settingSet[1] = SettingId.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER;
                    settingSet[2] = SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL;
                    settingSet[3] = SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA;
                    break;
                case 1:
                    settingSet[0] = SettingId.GENERIC_ADVERTISER_INSTANCE_1_ENABLE;
                    settingSet[1] = SettingId.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER;
                    settingSet[2] = SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL;
                    settingSet[3] = SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA;
                    break;
                case 2:
                    settingSet[0] = SettingId.GENERIC_ADVERTISER_INSTANCE_2_ENABLE;
                    settingSet[1] = SettingId.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER;
                    settingSet[2] = SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL;
                    settingSet[3] = SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA;
                    break;
                default:
                    throw new IllegalArgumentException("Generic id doesn't exist.");
            }

        }

        public DeviceSetting<Boolean> enable() {
            return builder.newBuilder(settingSet[0])
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> transmitPower() {
            return builder.newBuilder(settingSet[1])
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        public DeviceSetting<Integer> advertisingInterval() {
            return builder.newBuilder(settingSet[2])
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

        /**
         * This is the raw advertising payload as a byte array. The bytes go to the default write
         * handler with no checks here.
         */
        public DeviceSetting<byte[]> data() {
            return builder.newBuilder(settingSet[3])
                    .defaultRead()
                    .defaultWrite()
                    .build();
        }

    }

}
