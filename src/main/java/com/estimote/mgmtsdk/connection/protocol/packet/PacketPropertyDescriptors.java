/*
 * Builds, once when the class is initialized, the table that the packet-based protocol uses to
 * pair each SettingId with a device property id, a converter and the minimum Version passed to
 * availableFrom. Most entries are a single builder chain. The conditional-broadcasting entry has
 * no property id or converter of its own; instead its custom read and write handlers combine two
 * boolean device properties, flip-to-sleep and motion-only advertising, into one
 * ConditionalBroadcasting value. The NFC entry hands both directions to one NfcReadWriteHandler
 * spread over four record properties. In the custom handlers every second device call is started
 * only from the first call's success callback, and whether the motion-only setting is available
 * decides if a second call happens at all.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.nfc.internal.NfcReadWriteHandler;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.estimote.mgmtsdk.connection.protocol.packet.DevicePropertyIds.*;
import static com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters.*;
import static com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters.*;
import static com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor.builder;

/**
 * All the {@link PropertyDescriptor} definitions used by packet-based protocol.
 */
public class PacketPropertyDescriptors {

    /**
     * Public static list filled by the static block below and nowhere else in this class; entries
     * appear in the order they are added. Each element couples a SettingId to the device property
     * it reads and writes, the converter for its value and the lowest Version from which it is
     * offered.
     */
    public final static List<PropertyDescriptor> propertyDescriptorList = new ArrayList<>();

    static {
//@formatter:off
        propertyDescriptorList.add(builder(SettingId.BOOTLOADER_VERSION).propertyId(BOOTLOADER_VERSION).converter(VERSION_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.APPLICATION_VERSION).propertyId(APPLICATION_VERSION).converter(VERSION_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.HARDWARE_VERSION).propertyId(HARDWARE_VERSION).converter(STRING_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.BOOTLOADER_GIT_COMMIT_HASH).propertyId(BOOTLOADER_GIT_COMMIT_HASH).converter(STRING_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.APPLICATION_GIT_COMMIT_HASH).propertyId(APPLICATION_GIT_COMMIT_HASH).converter(STRING_CONVERTER).availableFrom(new Version(2, 2)).build());
        // The setting and property names differ here: CONNECTIVITY_TX_POWER is backed by
        // ESTIMOTE_TX_POWER, and the advertising interval on the next line by
        // ESTIMOTE_ADVERTISING_INTERVAL.
        propertyDescriptorList.add(builder(SettingId.CONNECTIVITY_TX_POWER).propertyId(ESTIMOTE_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.CONNECTIVITY_ADVERTISING_INTERVAL).propertyId(ESTIMOTE_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 1)).build());
        // The enable flag and the period of scheduled advertising share the same minimum Version,
        // 4.3, but use different converters: BOOLEAN_CONVERTER for the flag and
        // SCHEDULED_ADVERTISING_CONVERTER for the period.
        propertyDescriptorList.add(builder(SettingId.SCHEDULED_ADVERTISING_ENABLE).propertyId(SCHEDULED_ADVERTISING_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.SCHEDULED_ADVERTISING_PERIOD).propertyId(SCHEDULED_ADVERTISING_PERIOD).converter(SCHEDULED_ADVERTISING_CONVERTER).availableFrom(new Version(4, 3)).build());
        // Both static wildcard imports, DevicePropertyIds and BasicTypesConverters, supply a
        // TEMPERATURE_OFFSET field, so the bare name would be ambiguous and fail to compile; each
        // use is qualified with its class.
        propertyDescriptorList.add(builder(SettingId.TEMPERATURE_OFFSET).propertyId(DevicePropertyIds.TEMPERATURE_OFFSET).converter(BasicTypesConverters.TEMPERATURE_OFFSET).availableFrom(new Version(2, 2)).build());
        // Composite setting with no propertyId or converter: reads and writes are carried out
        // entirely by the two handlers below over FLIP_TO_SLEEP_ENABLE and
        // MOTION_ONLY_ADVERTISING, and the Version 2.2 set at the end of the chain applies to the
        // whole entry.
        propertyDescriptorList.add(builder(SettingId.CONDITIONAL_BROADCASTING)
                .customWriteHandler(new CustomWriteHandler<ConditionalBroadcasting>() {
                    @Override
                    public void write(DeviceConnectionInternal connection, PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor, ConditionalBroadcasting value, CustomWriteHandlerCallback callback) {

                        // The two flags the device will receive; each branch of the switch assigns
                        // both, so at most one of them is ever true for a write.
                        boolean flipToSleepEnabled;
                        boolean motionOnlyAdvertisingEnabled;

                        // Switching on a null enum reference throws NullPointerException before
                        // any device call. Any constant other than FLIP_TO_SLEEP and MOTION_ONLY
                        // falls through to the OFF branch and clears both flags.
                        switch (value) {
                            case FLIP_TO_SLEEP:
                                flipToSleepEnabled = true;
                                motionOnlyAdvertisingEnabled = false;
                                break;
                            case MOTION_ONLY:
                                flipToSleepEnabled = false;
                                motionOnlyAdvertisingEnabled = true;
                                break;
                            case OFF:
                            default:
                                flipToSleepEnabled = false;
                                motionOnlyAdvertisingEnabled = false;
                                break;
                        }

                        // This check runs before anything is written, so asking for MOTION_ONLY on
                        // a connection without that setting fails without touching the device.
                        // FLIP_TO_SLEEP and OFF carry on, because they only need the motion-only
                        // flag to be cleared where it exists.
                        if (!connection.isSettingAvailable(SettingId.MOTION_ONLY_ADVERTISING_ENABLE) && value == ConditionalBroadcasting.MOTION_ONLY) {
                            callback.onFailure(new UnsupportedSettingException(SettingId.MOTION_ONLY_ADVERTISING_ENABLE));
                            return;
                        }

                        // The local is assigned in more than one branch, so it is not effectively
                        // final and cannot be read inside the anonymous callback below; this final
                        // copy can.
                        final boolean finalMotionOnlyAdvertisingEnabled = motionOnlyAdvertisingEnabled;

                        // Flip-to-sleep is written first as one byte, 1 or 0. The motion-only
                        // write is chained inside its success callback, so the two writes never
                        // overlap, and a failure here ends the operation before the second
                        // property is sent.
                        connection.writeProperty(DevicePropertyIds.FLIP_TO_SLEEP_ENABLE, new byte[]{(byte) (flipToSleepEnabled ? 1 : 0)}, new Protocol.WriteCallback() {
                            @Override
                            public void onSuccess(Set<Packet.StatusType> statuses) {

                                // Repeats the availability test used before the first write. When
                                // the setting is missing the value here can only be FLIP_TO_SLEEP
                                // or OFF, so writing flip-to-sleep alone is enough. Example: OFF
                                // writes {0} and then reports success.
                                if (connection.isSettingAvailable(SettingId.MOTION_ONLY_ADVERTISING_ENABLE)) {

                                    // Second write, again one byte; MOTION_ONLY sends {1}, while
                                    // FLIP_TO_SLEEP and OFF send {0}, which clears any earlier
                                    // motion-only state.
                                    connection.writeProperty(DevicePropertyIds.MOTION_ONLY_ADVERTISING, new byte[]{(byte) (finalMotionOnlyAdvertisingEnabled ? 1 : 0)}, new Protocol.WriteCallback() {
                                        @Override
                                        public void onSuccess(Set<Packet.StatusType> statuses) {
                                            // The caller hears success only after both writes have
                                            // been confirmed.
                                            callback.onSuccess();
                                        }

                                        @Override
                                        public void onFailure(DeviceConnectionException exception) {
                                            // A failure of the second write is passed on
                                            // unchanged, even though flip-to-sleep has already
                                            // been written.
                                            callback.onFailure(exception);
                                        }
                                    });
                                } else {
                                    // On connections without the motion-only setting, the single
                                    // flip-to-sleep write completes the operation.
                                    callback.onSuccess();
                                }

                            }

                            @Override
                            public void onFailure(DeviceConnectionException exception) {
                                // The first write failed, so the motion-only write is never
                                // attempted.
                                callback.onFailure(exception);
                            }
                        });

                    }
                })
                .customReadHandler(new CustomReadHandler<ConditionalBroadcasting>() {
                    // Mirrors the write handler: reads flip-to-sleep, then motion-only only when
                    // that setting is available, and maps the pair of flags back to a single
                    // ConditionalBroadcasting value.
                    @Override
                    public void read(DeviceConnectionInternal connection, final PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor, final SettingCallback<ConditionalBroadcasting> callback) {
                        connection.readProperty(DevicePropertyIds.FLIP_TO_SLEEP_ENABLE, new Protocol.ReadCallback() {
                            @Override
                            public void onSuccess(byte[] value) {

                                // Only the first byte is inspected, and any non-zero value counts
                                // as enabled. An empty array makes value[0] throw
                                // ArrayIndexOutOfBoundsException inside the callback.
                                final boolean flipToSleep = value[0] != 0;

                                // The same availability test as in the write handler decides
                                // whether a second read is needed.
                                if (connection.isSettingAvailable(SettingId.MOTION_ONLY_ADVERTISING_ENABLE)) {
                                    connection.readProperty(DevicePropertyIds.MOTION_ONLY_ADVERTISING, new Protocol.ReadCallback() {
                                        @Override
                                        public void onSuccess(byte[] value) {
                                            // Same rule as for the first read: byte 0, non-zero
                                            // means enabled.
                                            boolean motionOnlyAdvertising = value[0] != 0;

                                            // Both flags set cannot be expressed as one
                                            // ConditionalBroadcasting value, and the write handler
                                            // never produces it, so it is reported as a failure.
                                            // Example: reads {1} then {1}.
                                            if (flipToSleep && motionOnlyAdvertising) {
                                                callback.onFailure(new DeviceConnectionException("Flip-to-Sleep and Motion-Only-Advertising cannot be both enabled"));
                                            } else {
                                                // Mapping from properties to state
                                                if (flipToSleep && !motionOnlyAdvertising) {
                                                    // The three remaining flag combinations are covered
                                                    // one each by the branches below, so exactly one
                                                    // onSuccess fires. Example: {1} then {0} gives
                                                    // FLIP_TO_SLEEP.
                                                    callback.onSuccess(ConditionalBroadcasting.FLIP_TO_SLEEP);
                                                } else if (!flipToSleep && motionOnlyAdvertising) {
                                                    // Example: {0} then {1} gives MOTION_ONLY.
                                                    callback.onSuccess(ConditionalBroadcasting.MOTION_ONLY);
                                                } else if (!flipToSleep && !motionOnlyAdvertising) {
                                                    // Example: {0} then {0} gives OFF.
                                                    callback.onSuccess(ConditionalBroadcasting.OFF);
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailure(DeviceConnectionException exception) {
                                            // A failed motion-only read is reported as is, and the
                                            // flip-to-sleep value already read is discarded.
                                            callback.onFailure(exception);
                                        }
                                    });
                                } else {
                                    // Without the motion-only setting only two states can be
                                    // produced: FLIP_TO_SLEEP or OFF.
                                    if (flipToSleep) {
                                        callback.onSuccess(ConditionalBroadcasting.FLIP_TO_SLEEP);
                                    } else {
                                        callback.onSuccess(ConditionalBroadcasting.OFF);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(DeviceConnectionException exception) {
                                // A failed first read ends the operation; no motion-only read is
                                // made.
                                callback.onFailure(exception);
                            }
                        });
                    }
                })
                .availableFrom(new Version(2, 2)).build());

        // The delay that goes with motion-only advertising uses UINT32_ZERO_CONVERTER and becomes
        // available at 4.8, later than the enable flag, which needs 4.4.
        propertyDescriptorList.add(builder(SettingId.MOTION_ONLY_ADVERTISING_DELAY).propertyId(MOTION_ONLY_ADVERTISING_DELAY).converter(UINT32_ZERO_CONVERTER).availableFrom(new Version(4, 8)).build());
        // The two flags behind CONDITIONAL_BROADCASTING are also exposed as separate plain boolean
        // settings. Writes made through these descriptors skip the coordination done by the
        // composite handlers, so both can end up enabled, a state the composite read reports as a
        // failure.
        propertyDescriptorList.add(builder(SettingId.FLIP_TO_SLEEP_ENABLE).propertyId(FLIP_TO_SLEEP_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.MOTION_ONLY_ADVERTISING_ENABLE).propertyId(MOTION_ONLY_ADVERTISING).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 4)).build());
        propertyDescriptorList.add(builder(SettingId.SMART_POWER_MODE_ENABLE).propertyId(SMART_POWER_MODE_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.BATTERY_VOLTAGE_VALUE).propertyId(BATTERY_VOLTAGE_VALUE).converter(BATTERY_VOLTAGE_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.BATTERY_PERCENTAGE_VALUE).propertyId(BATTERY_PERCENTAGE_VALUE).converter(BATTERY_PERCENTAGE_CONVERTER).availableFrom(new Version(4, 5)).build());
        // Together with the iBeacon group, this is one of the entries with the lowest minimum
        // Version in the table, 1.9. It uses the TEMPERATURE converter, not the TEMPERATURE_OFFSET
        // converter used for the offset above.
        propertyDescriptorList.add(builder(SettingId.TEMPERATURE_VALUE).propertyId(TEMPERATURE_VALUE).converter(TEMPERATURE).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.AMBIENT_LIGHT_VALUE).propertyId(AMBIENT_LIGHT_VALUE).converter(AMBIENT_LIGHT).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.DARK_TO_SLEEP_ENABLE).propertyId(DARK_TO_SLEEP_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.DARK_TO_SLEEP_THRESHOLD).propertyId(DARK_TO_SLEEP_THRESHOLD).converter(AMBIENT_LIGHT_THRESHOLD).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.MOTION_DETECTION_ENABLE).propertyId(MOTION_DETECTION_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(2, 1)).build());
        propertyDescriptorList.add(builder(SettingId.MOTION_STATE).propertyId(MOTION_STATE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(2, 1)).build());
        propertyDescriptorList.add(builder(SettingId.UPTIME_IN_SECONDS).propertyId(UPTIME_IN_SECONDS).converter(UINT32_CONVERTER).availableFrom(new Version(4, 3)).build());
        // The setting UTC_TIME is backed by the property UTC_TIME_IN_SECONDS and uses its own
        // UTC_TIME_CONVERTER rather than the UINT32_CONVERTER used for the uptime on the line
        // above.
        propertyDescriptorList.add(builder(SettingId.UTC_TIME).propertyId(UTC_TIME_IN_SECONDS).converter(UTC_TIME_CONVERTER).availableFrom(new Version(4, 3)).build());
        // The four pin configurations share GPIO_CONFIG and the same minimum Version, and map to
        // the ESTIGPIO-prefixed property ids; port data and interrupt enable follow with byte and
        // boolean converters.
        propertyDescriptorList.add(builder(SettingId.GPIO_NUMBER_0_CONFIG).propertyId(ESTIGPIO_NUMBER_0_CONFIG).converter(GPIO_CONFIG).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.GPIO_NUMBER_1_CONFIG).propertyId(ESTIGPIO_NUMBER_1_CONFIG).converter(GPIO_CONFIG).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.GPIO_NUMBER_2_CONFIG).propertyId(ESTIGPIO_NUMBER_2_CONFIG).converter(GPIO_CONFIG).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.GPIO_NUMBER_3_CONFIG).propertyId(ESTIGPIO_NUMBER_3_CONFIG).converter(GPIO_CONFIG).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.GPIO_PORT_DATA).propertyId(ESTIGPIO_PORT_DATA).converter(BYTE_CONVERTER).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.GPIO_INTERRUPT_ENABLE).propertyId(ESTIGPIO_INTERRUPT_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 2)).build());
        // Uses the three-part Version constructor, 4.13.1, so the requirement is finer than major
        // and minor alone.
        propertyDescriptorList.add(builder(SettingId.REFLECT_GPIO_0_STATE_ON_LED).propertyId(REFLECT_GPIO_0_STATE_ON_LED).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 13, 1)).build());
        // Three generic advertiser instances, numbered 0 to 2, each get the same four entries in
        // the same order: enable, tx power, advertising interval and raw advertising data, using
        // the same converter for each role.
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ENABLE).propertyId(GENERIC_ADVERTISER_INSTANCE_0_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER).propertyId(GENERIC_ADVERTISER_INSTANCE_0_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL).propertyId(GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA).propertyId(GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA).converter(DATA_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ENABLE).propertyId(GENERIC_ADVERTISER_INSTANCE_1_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER).propertyId(GENERIC_ADVERTISER_INSTANCE_1_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL).propertyId(GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA).propertyId(GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA).converter(DATA_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ENABLE).propertyId(GENERIC_ADVERTISER_INSTANCE_2_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER).propertyId(GENERIC_ADVERTISER_INSTANCE_2_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL).propertyId(GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 1)).build());
        propertyDescriptorList.add(builder(SettingId.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA).propertyId(GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA).converter(DATA_CONVERTER).availableFrom(new Version(4, 1)).build());
        // In the Eddystone group the per-frame tx power entries need 4.4, while the enable,
        // interval and identifier entries of the UID, URL and TLM frames are available from 3.1.
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_MAC).propertyId(EDDYSTONE_MAC).converter(MAC_ADDRESS_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_UID_ENABLE).propertyId(EDDYSTONE_UID_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL).propertyId(EDDYSTONE_UID_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_UID_TX_POWER).propertyId(EDDYSTONE_UID_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 4)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_UID_NAMESPACE_ID).propertyId(EDDYSTONE_UID_NAMESPACE_ID).converter(EDDYSTONE_NAMESPACE).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_UID_INSTANCE_ID).propertyId(EDDYSTONE_UID_INSTANCE_ID).converter(EDDYSTONE_INSTANCE).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_URL_ENABLE).propertyId(EDDYSTONE_URL_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL).propertyId(EDDYSTONE_URL_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_URL_TX_POWER).propertyId(EDDYSTONE_URL_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 4)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_URL_DATA).propertyId(EDDYSTONE_URL_DATA).converter(EDDYSTONE_URL).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_TLM_ENABLE).propertyId(EDDYSTONE_TLM_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL).propertyId(EDDYSTONE_TLM_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(3, 1)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_TLM_TX_POWER).propertyId(EDDYSTONE_TLM_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 4)).build());
        // All EID entries except tx power share 4.3; the identity key and the rotation period
        // scaler have their own converters, and ROTATION_PERIOD is reused for the iBeacon secure
        // UUID scaler below.
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_EID_ENABLE).propertyId(EDDYSTONE_EID_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_EID_ADVERTISING_INTERVAL).propertyId(EDDYSTONE_EID_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_EID_IDENTITY_KEY).propertyId(EDDYSTONE_EID_IDENTITY_KEY).converter(IDENTITY_KEY_CONVERTER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_EID_ROTATION_PERIOD_SCALER).propertyId(EDDYSTONE_EID_ROTATION_PERIOD_SCALER).converter(ROTATION_PERIOD).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_EID_TX_POWER).propertyId(EDDYSTONE_EID_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 4)).build());
        // The iBeacon entries mostly start at 1.9; the secure-UUID rotation period scaler is the
        // exception at 4.2. UUID_CONVERTER serves both the regular and the motion UUID, and
        // UINT16_CONVERTER serves major and minor.
        propertyDescriptorList.add(builder(SettingId.IBEACON_MAC).propertyId(IBEACON_MAC).converter(MAC_ADDRESS_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_TX_POWER).propertyId(IBEACON_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_ENABLE).propertyId(IBEACON_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_ADVERTISING_INTERVAL).propertyId(IBEACON_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_UUID).propertyId(IBEACON_UUID).converter(UUID_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_MOTION_UUID).propertyId(IBEACON_MOTION_UUID).converter(UUID_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_MAJOR).propertyId(IBEACON_MAJOR).converter(UINT16_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_MINOR).propertyId(IBEACON_MINOR).converter(UINT16_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_SECURE_UUID_ENABLE).propertyId(IBEACON_SECURE_UUID_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(1, 9)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER).propertyId(IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER).converter(ROTATION_PERIOD).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.IBEACON_MOTION_UUID_ENABLE).propertyId(IBEACON_MOTION_UUID_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(1, 9)).build());
        // The LOCATION settings are backed by INDOOR-prefixed property ids, so the setting name
        // and the property name differ for all three entries.
        propertyDescriptorList.add(builder(SettingId.LOCATION_TX_POWER).propertyId(INDOOR_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.LOCATION_EN).propertyId(INDOOR_EN).converter(BOOLEAN_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.LOCATION_ADVERTISING_INTERVAL).propertyId(INDOOR_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(2, 2)).build());
        propertyDescriptorList.add(builder(SettingId.TELEMETRY_MAC).propertyId(TELEMETRY_MAC).converter(MAC_ADDRESS_CONVERTER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.TELEMETRY_TX_POWER).propertyId(TELEMETRY_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.TELEMETRY_EN).propertyId(TELEMETRY_EN).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 3)).build());
        propertyDescriptorList.add(builder(SettingId.TELEMETRY_ADVERTISING_INTERVAL).propertyId(TELEMETRY_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 3)).build());
        // The event log count has its own EVENTLOG_COUNT converter, while the log entries
        // themselves are passed through DATA_CONVERTER.
        propertyDescriptorList.add(builder(SettingId.EVENT_LOG_COUNT).propertyId(ESTILOG_EVENT_COUNT).converter(EVENTLOG_COUNT).availableFrom(new Version(4, 2)).build());
        propertyDescriptorList.add(builder(SettingId.EVENT_LOG).propertyId(ESTILOG_EVENT).converter(DATA_CONVERTER).availableFrom(new Version(4, 2)).build());
        // The three Eddystone configuration service entries share 4.6; the lock code uses
        // ECS_LOCK_CODE_CONVERTER, and the enable and modified flags are plain booleans.
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE).propertyId(EDDYSTONE_CONFIGURATION_SERVICE_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 6)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG).propertyId(EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 6)).build());
        propertyDescriptorList.add(builder(SettingId.EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE).propertyId(EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE).converter(ECS_LOCK_CODE_CONVERTER).availableFrom(new Version(4, 6)).build());

        // one handler reads and writes NFC data across all four record properties
        NfcReadWriteHandler nfcReadWriteHandler = new NfcReadWriteHandler(new PropertyId[]{NFC_DATA_RECORD_1, NFC_DATA_RECORD_2, NFC_DATA_RECORD_3, NFC_DATA_RECORD_4}, 64);
        // The same handler instance is registered for both directions, and the descriptor's own
        // property id is the first of the four records it was built with; NFC_DATA_CONVERTER is
        // still set for the value.
        propertyDescriptorList.add(builder(SettingId.NFC_DATA).propertyId(NFC_DATA_RECORD_1)
                .customWriteHandler(nfcReadWriteHandler)
                .customReadHandler(nfcReadWriteHandler)
                .converter(NFC_DATA_CONVERTER).availableFrom(new Version(4, 5)).build());

        // Setting and property names differ here: SHAKE_TO_CONNECT_ENABLE maps to
        // SHAKE_TO_CONFIGURE_ENABLE, and NEAR_TO_CONNECT_ENABLE on the next line maps to
        // AUTOCONNECT_ENABLE.
        propertyDescriptorList.add(builder(SettingId.SHAKE_TO_CONNECT_ENABLE).propertyId(SHAKE_TO_CONFIGURE_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.NEAR_TO_CONNECT_ENABLE).propertyId(AUTOCONNECT_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.PRESSURE_VALUE).propertyId(PRESSURE_VALUE).converter(PRESSURE_VALUE_CONVERTER).availableFrom(new Version(4, 5)).build());
        // MESH_SETTINGS_SYNC_ENABLE is backed by the MESH_ENABLE property. Most mesh entries start
        // at 4.10, firmware sync and propagation at 4.11, and mesh tx power and advertising
        // interval at 4.13.
        propertyDescriptorList.add(builder(SettingId.MESH_SETTINGS_SYNC_ENABLE).propertyId(MESH_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 10)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_TX_POWER).propertyId(MESH_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 13)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_ADVERTISING_INTERVAL).propertyId(MESH_ADVERTISING_INTERVAL).converter(ADVERTISING_INTERVAL_CONVERTER).availableFrom(new Version(4, 13)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_SETTINGS_VERSION).propertyId(MESH_SETTINGS_VERSION).converter(UINT32_ZERO_CONVERTER).availableFrom(new Version(4, 10)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_SETTINGS_LIST).propertyId(MESH_SETTINGS_LIST).converter(MESH_SETTINGS_LIST_CONVERTER).availableFrom(new Version(4, 10)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_NET_ID).propertyId(MESH_NET_ID).converter(UINT32_ZERO_CONVERTER).availableFrom(new Version(4, 10)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_NET_KEY).propertyId(MESH_NET_KEY).converter(MESH_KEY_CONVERTER).availableFrom(new Version(4, 10)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_HOP_COUNT).propertyId(MESH_HOP_COUNT).converter(UINT8_CONVERTER).availableFrom(new Version(4, 10)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_FIRMWARE_SYNC_ENABLE).propertyId(MESH_FIRMWARE_SYNC_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 11)).build());
        propertyDescriptorList.add(builder(SettingId.MESH_FIRMWARE_PROPAGATE_CMD).propertyId(MESH_FIRMWARE_PROPAGATE_CMD).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 11)).build());
        // The hex literal 0x2 equals 2, so this requires Version 4.13.2. The setting
        // MESH_NEARABLES_SCAN_ENABLE is backed by the NEARABLES_SCAN_ENABLE property.
        propertyDescriptorList.add(builder(SettingId.MESH_NEARABLES_SCAN_ENABLE).propertyId(NEARABLES_SCAN_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 13, 0x2)).build());
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_MAC).propertyId(LINK_NETWORK_MAC).converter(MAC_ADDRESS_CONVERTER).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_TX_POWER).propertyId(LINK_NETWORK_TX_POWER).converter(TRANSMIT_POWER).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_ENABLE).propertyId(LINK_NETWORK_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 7)).build());
        // This interval uses UINT16_CONVERTER rather than the ADVERTISING_INTERVAL_CONVERTER used
        // by the other advertising intervals, and the measurement period is a single byte via
        // BYTE_CONVERTER.
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_ADVERTISING_INTERVAL).propertyId(LINK_NETWORK_ADVERTISING_INTERVAL).converter(UINT16_CONVERTER).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_MEASUREMENT_PERIOD).propertyId(LINK_NETWORK_MEASUREMENT_PERIOD).converter(BYTE_CONVERTER).availableFrom(new Version(4, 7)).build());
        // The domain name reuses the EDDYSTONE_URL converter, and the web link id on the next line
        // is backed by LINK_NETWORK_LINK_ID as a UINT32 value.
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_DOMAIN_NAME).propertyId(LINK_NETWORK_DOMAIN_NAME).converter(EDDYSTONE_URL).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.LINK_NETWORK_WEB_LINK_ID).propertyId(LINK_NETWORK_LINK_ID).converter(UINT32_CONVERTER).availableFrom(new Version(4, 7)).build());
        propertyDescriptorList.add(builder(SettingId.MAGNETOMETER_CALIBRATION_DATA).propertyId(MAGNETOMETER_CALIBRATION_DATA).converter(MAGNETOMETER_CALIBRATION_DATA_CONVERTER).availableFrom(new Version(4, 7)).build());
        // The four secure monitoring entries need 4.14, the highest major and minor minimum in the
        // table. KRPS and PRPS are UINT32 values, and the seed goes through STRING_CONVERTER.
        propertyDescriptorList.add(builder(SettingId.SECURE_MONITORING_ENABLE).propertyId(SECURE_MONITORING_ENABLE).converter(BOOLEAN_CONVERTER).availableFrom(new Version(4, 14)).build());
        propertyDescriptorList.add(builder(SettingId.SECURE_MONITORING_KRPS).propertyId(SECURE_MONITORING_KRPS).converter(UINT32_CONVERTER).availableFrom(new Version(4, 14)).build());
        propertyDescriptorList.add(builder(SettingId.SECURE_MONITORING_PRPS).propertyId(SECURE_MONITORING_PRPS).converter(UINT32_CONVERTER).availableFrom(new Version(4, 14)).build());
        propertyDescriptorList.add(builder(SettingId.SECURE_MONITORING_SEED).propertyId(SECURE_MONITORING_SEED).converter(STRING_CONVERTER).availableFrom(new Version(4, 14)).build());
//@formatter:on
    }
}
