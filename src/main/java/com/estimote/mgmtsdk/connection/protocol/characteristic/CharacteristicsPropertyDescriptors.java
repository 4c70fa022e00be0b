/*
 * Builds, once at class load, a public list of property descriptors that ties each setting ID to a
 * GATT characteristic UUID, a byte converter and the lowest firmware version recorded for it.
 * Several settings point at the same characteristic: eight share SERVICE_CONFIGURATION_CHAR, four
 * share ADVERTISING_INTERVAL_CHAR, four share POWER_CHAR and two share TEMP_CHAR, so a
 * characteristic alone does not identify a setting. Every SERVICE_CONFIGURATION_CHAR entry, and no
 * other, is marked requiresPreviousValue, since its converter edits only some bits of the bytes
 * already read from the device. getBroadcastingSchemeConverter supplies the Boolean converter for
 * the three broadcasting-scheme switches, which all share one two-bit field.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CharacteristicsPropertyDescriptors {

    /**
     * Bit positions passed to bitFlipConverter, each naming one flag inside the shared
     * service-configuration value; the broadcasting scheme instead lives in the low two bits of
     * byte 3.
     */
    private static final int ACCELEROMETER_ENABLE_BIT = 0;
    private static final int SMART_POWER_MODE_BIT = 10;
    private static final int SECURITY_ENABLE_BIT = 16;

    /**
     * Filled only by the static block below, in insertion order, with 29 entries whose SettingIds
     * are all distinct; the list is public and mutable, so a change made anywhere is seen by all
     * code reading it.
     */
    public static final List<PropertyDescriptor> descriptors = new ArrayList<>();

    static {
        // availableFrom records the lowest firmware version, here 1.9; the Eddystone and
        // broadcasting-scheme entries start at 3.1.
        descriptors.add(PropertyDescriptor.builder(SettingId.APPLICATION_VERSION)
                .propertyId(new PropertyId<>(EstimoteUuid.SOFTWARE_VERSION_CHAR))
                .converter(BasicTypesConverters.VERSION_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.HARDWARE_VERSION)
                .propertyId(new PropertyId<>(EstimoteUuid.HARDWARE_VERSION_CHAR))
                .converter(BasicTypesConverters.VERSION_STRING_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        // Reading the temperature takes two steps: the handler first writes the bytes 0xFF 0xFF to
        // TEMP_CHAR, and only after that write succeeds reads the same characteristic and converts
        // the bytes. A failure in either step goes straight to the caller's callback, so the
        // callback gets exactly one result.
        descriptors.add(PropertyDescriptor.builder(SettingId.TEMPERATURE_VALUE)
                .propertyId(new PropertyId<>(EstimoteUuid.TEMP_CHAR))
                .converter(BeaconPropertyConverters.TEMPERATURE)
                .availableFrom(new Version(1, 9))
                .customReadHandler(new CustomReadHandler<Float>() {
                    @Override
                    public void read(final DeviceConnectionInternal connection, final PropertyDescriptor<Float> propertyDescriptor, final SettingCallback<Float> callback) {

                        // The read is started inside the write's onSuccess, so it can never run
                        // before the write has completed; starting both side by side would lose
                        // that order.
                        connection.writeProperty(propertyDescriptor.propertyId, new byte[]{(byte) 0xFF, (byte) 0xFF}, new Protocol.WriteCallback() {
                            @Override
                            public void onSuccess(Set<Packet.StatusType> statuses) {
                                connection.readProperty(propertyDescriptor.propertyId, new Protocol.ReadCallback() {
                                    @Override
                                    public void onSuccess(byte[] value) {
                                        callback.onSuccess(propertyDescriptor.converter.fromBytes(value));
                                    }

                                    @Override
                                    public void onFailure(DeviceConnectionException exception) {
                                        callback.onFailure(exception);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DeviceConnectionException exception) {
                                callback.onFailure(exception);
                            }
                        });
                    }
                })
                .build());

        // Shares TEMP_CHAR with TEMPERATURE_VALUE but has no custom read handler, so the 0xFF 0xFF
        // write above is not part of its read, and its bytes go through TEMPERATURE_CALIBRATION
        // instead.
        descriptors.add(PropertyDescriptor.builder(SettingId.TEMPERATURE_OFFSET)
                .propertyId(new PropertyId<>(EstimoteUuid.TEMP_CHAR))
                .converter(BeaconPropertyConverters.TEMPERATURE_CALIBRATION)
                .availableFrom(new Version(1, 9))
                .build());

        // The iBeacon interval and the UID, URL and TLM intervals below all map to
        // ADVERTISING_INTERVAL_CHAR with the same converter, so they address one characteristic
        // rather than four separate ones.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(1, 9))
                .build());

        // True only when the low two bits of byte 3 of the configuration value are 0; enabling it
        // clears those bits, after which the Eddystone UID and URL enable entries read false.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(getBroadcastingSchemeConverter(BroadcastingScheme.ESTIMOTE_DEFAULT))
                .requiresPreviousValue()
                .availableFrom(new Version(3, 1))
                .build());

        // All TX power settings share POWER_CHAR. This one converts the byte through
        // TRANSMIT_POWER, like the Eddystone ones.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(1, 9))
                .build());

        // Normal and motion UUIDs are separate characteristics decoded by the same UUID_CONVERTER.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_UUID)
                .propertyId(new PropertyId<>(EstimoteUuid.UUID_NORMAL_CHAR))
                .converter(BeaconPropertyConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_MOTION_UUID)
                .propertyId(new PropertyId<>(EstimoteUuid.UUID_MOTION_CHAR))
                .converter(BeaconPropertyConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        // Major and minor likewise use separate characteristics and one shared converter.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_MAJOR)
                .propertyId(new PropertyId<>(EstimoteUuid.MAJOR_CHAR))
                .converter(BeaconPropertyConverters.MAJOR_MINOR)
                .availableFrom(new Version(1, 9))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_MINOR)
                .propertyId(new PropertyId<>(EstimoteUuid.MINOR_CHAR))
                .converter(BeaconPropertyConverters.MAJOR_MINOR)
                .availableFrom(new Version(1, 9))
                .build());

        // The only entry here with a custom write handler; its value is the flag at
        // SECURITY_ENABLE_BIT (16) of the configuration value, recorded from firmware 2.0.
        descriptors.add(PropertyDescriptor.builder(SettingId.IBEACON_SECURE_UUID_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .customWriteHandler(new SecureUUIDWriteHandler())
                .requiresPreviousValue()
                .converter(BasicTypesConverters.bitFlipConverter(SECURITY_ENABLE_BIT))
                .availableFrom(new Version(2, 0))
                .build());

        // With IBEACON_ENABLE and EDDYSTONE_URL_ENABLE this forms one three-way choice stored in a
        // single field, so for the same bytes at most one of the three reads true; writing false
        // leaves the bytes unchanged rather than picking another scheme.
        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(getBroadcastingSchemeConverter(BroadcastingScheme.EDDYSTONE_UID))
                .requiresPreviousValue()
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(getBroadcastingSchemeConverter(BroadcastingScheme.EDDYSTONE_URL))
                .requiresPreviousValue()
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_NAMESPACE_ID)
                .propertyId(new PropertyId<>(EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_NAMESPACE)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_UID_INSTANCE_ID)
                .propertyId(new PropertyId<>(EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_INSTANCE)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_DATA)
                .propertyId(new PropertyId<>(EstimoteUuid.EDDYSTONE_URL_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_URL)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_URL_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_ADVERTISING_INTERVAL)
                .propertyId(new PropertyId<>(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .availableFrom(new Version(3, 1))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.EDDYSTONE_TLM_TX_POWER)
                .propertyId(new PropertyId<>(EstimoteUuid.POWER_CHAR))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(3, 1))
                .build());

        // MOTION_STATE reads ACCELEROMETER_STATE_CHAR as a Boolean, while MOTION_DETECTION_ENABLE
        // below toggles bit 0 of the configuration value, so the two do not touch the same
        // characteristic.
        descriptors.add(PropertyDescriptor.builder(SettingId.MOTION_STATE)
                .propertyId(new PropertyId<>(EstimoteUuid.ACCELEROMETER_STATE_CHAR))
                .converter(BasicTypesConverters.BOOLEAN_CONVERTER)
                .availableFrom(new Version(1, 9))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.MOTION_DETECTION_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BasicTypesConverters.bitFlipConverter(ACCELEROMETER_ENABLE_BIT))
                .requiresPreviousValue()
                .availableFrom(new Version(1, 9))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.SMART_POWER_MODE_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BasicTypesConverters.bitFlipConverter(SMART_POWER_MODE_BIT))
                .requiresPreviousValue()
                .availableFrom(new Version(2, 1))
                .build());

        // Conditional broadcasting and flip-to-sleep also edit the configuration value, through
        // their own converters rather than bitFlipConverter, both from 3.0.
        descriptors.add(PropertyDescriptor.builder(SettingId.CONDITIONAL_BROADCASTING)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.CONDITIONAL_BROADCASTING)
                .requiresPreviousValue()
                .availableFrom(new Version(3, 0))
                .build());

        descriptors.add(PropertyDescriptor.builder(SettingId.FLIP_TO_SLEEP_ENABLE)
                .propertyId(new PropertyId<>(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.FLIP_TO_SLEEP_CONVERTER)
                .requiresPreviousValue()
                .availableFrom(new Version(3, 0))
                .build());

        // Battery voltage, from 2.1, is read from its own BATTERY_CHAR.
        descriptors.add(PropertyDescriptor.builder(SettingId.BATTERY_VOLTAGE_VALUE)
                .propertyId(new PropertyId<>(EstimoteUuid.BATTERY_CHAR))
                .converter(BeaconPropertyConverters.BATTERY_CONVERTER)
                .availableFrom(new Version(2, 1))
                .build());
    }

    /**
     * Every call makes a fresh converter bound to scheme; the static block calls it once for each
     * of the three scheme switches. Both directions use only the low two bits of bytes[3] (0
     * default, 1 Eddystone UID, 2 Eddystone URL), and an array shorter than four bytes makes them
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final DeviceProperty.Converter<Boolean> getBroadcastingSchemeConverter(final BroadcastingScheme scheme) {
        return new DeviceProperty.Converter<Boolean>() {
            @Override
            public Boolean fromBytes(byte[] bytes) {
                // Example: byte 3 = 0x05 gives 0b101 & 0b11 = 1, so only the EDDYSTONE_UID
                // converter returns true; code 3 matches no scheme and every converter returns
                // false.
                switch (bytes[3] & 0b11) {
                    case 0:
                        return scheme == BroadcastingScheme.ESTIMOTE_DEFAULT;
                    case 1:
                        return scheme == BroadcastingScheme.EDDYSTONE_UID;
                    case 2:
                        return scheme == BroadcastingScheme.EDDYSTONE_URL;
                    default:
                        return false;
                }
            }

            @Override
            public byte[] toBytes(byte[] originalBytes, Boolean isEnabled) {
                // Unboxing makes a null isEnabled throw here, and isValid reports null as invalid;
                // false returns the bytes untouched, so disabling a scheme never chooses another.
                if (isEnabled) {
                    // Clears only the two scheme bits and keeps the other six; 0b10110111 becomes
                    // 0b10110100, and the UID branch below then sets it to 0b10110101.
                    originalBytes[3] = (byte) (originalBytes[3] & 0b11111100);
                    if (scheme == BroadcastingScheme.ESTIMOTE_DEFAULT) {
                        // OR with 0 changes nothing; the default scheme is selected by the
                        // clearing step alone.
                        originalBytes[3] |= 0;
                    } else if (scheme == BroadcastingScheme.EDDYSTONE_UID) {
                        originalBytes[3] |= 1;
                    } else if (scheme == BroadcastingScheme.EDDYSTONE_URL) {
                        originalBytes[3] |= 2;
                    } else {
                        // Reached only when enabling with a scheme other than the three above;
                        // fromBytes for such a scheme returns false for every code.
                        throw new RuntimeException("Broadcasting Scheme must be ESTIMOTE_DEFAULT, EDDYSTONE_UID or EDDYSTONE_URL");
                    }
                }
                // The passed-in array is modified in place and returned, so the caller's copy of
                // the previous value changes too.
                return originalBytes;
            }

            @Override
            public boolean isValid(Boolean isEnabled) {
                // Any non-null Boolean is accepted; only null is rejected.
                return isEnabled != null;
            }

            @Override
            public String expectFormatMessage() {
                return "Packet type must be one of the enum values: ESTIMOTE_DEFAULT, EDDYSTONE_UID, EDDYSTONE_URL";
            }
        };

    }
}
