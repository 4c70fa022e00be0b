/*
 * Builds the static list of property descriptors for nearables once, when the class loads, pairing
 * each SettingId with a NearableProperty. Most entries name a converter from BasicTypesConverters
 * and a version for availableFrom. The conditional broadcasting and broadcasting scheme entries
 * have no converter and instead supply custom handlers that read and write the raw bytes through
 * readProperty and writeProperty on the connection. Handlers report through the callbacks they are
 * given and never throw to the caller.
 */
package com.estimote.mgmtsdk.connection.protocol.nearables;

import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.BasicTypesConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NearablePropertyDescriptors {
    /**
     * Raw-typed list of PropertyDescriptor objects in the order they are added below; readers cast
     * entries to the type they need.
     */
    public static final List propertyDescriptorList;

    static {
        propertyDescriptorList = new ArrayList();
        // Version and build-identity settings; APP_SOFTWARE_VERSION and APP_COMMIT_HASH are each
        // 16-byte properties in NearableProperty.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.APPLICATION_VERSION)
                .propertyId(new PropertyId(NearableProperty.APP_SOFTWARE_VERSION))
                .converter(BasicTypesConverters.VERSION_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        // HARDWARE_REVISION is 16 bytes and is decoded with the string converter.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.HARDWARE_VERSION)
                .propertyId(new PropertyId(NearableProperty.HARDWARE_REVISION))
                .converter(BasicTypesConverters.STRING_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.APPLICATION_GIT_COMMIT_HASH)
                .propertyId(new PropertyId(NearableProperty.APP_COMMIT_HASH))
                .converter(BasicTypesConverters.STRING_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        // Uses the boot section's commit hash, not the app's.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.BOOTLOADER_GIT_COMMIT_HASH)
                .propertyId(new PropertyId(NearableProperty.BOOT_COMMIT_HASH))
                .converter(BasicTypesConverters.STRING_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        // MOTION_ONLY_ADV_EN is a 1-byte switch, so the handlers map it to and from the
        // ConditionalBroadcasting enum by hand.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.CONDITIONAL_BROADCASTING)
                .propertyId(new PropertyId(NearableProperty.MOTION_ONLY_ADV_EN))
                .customWriteHandler(new CustomWriteHandler<ConditionalBroadcasting>() {
                    @Override
                    public void write(DeviceConnectionInternal writer, PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor, ConditionalBroadcasting value, final CustomWriteHandlerCallback writeCallback) {
                        // Only MOTION_ONLY and OFF are accepted; any other value, null included,
                        // fails through the callback without touching the device.
                        if (value != ConditionalBroadcasting.MOTION_ONLY && value != ConditionalBroadcasting.OFF) {
                            writeCallback.onFailure(new DeviceConnectionException("Only MOTION_ONLY conditional broadcasting is available on sticker."));
                        } else {
                            PropertyId propertyId = new PropertyId(NearableProperty.MOTION_ONLY_ADV_EN);
                            // Encodes the switch as one byte: 1 for MOTION_ONLY, 0 for OFF.
                            byte[] data = new byte[]{(byte) ((value == ConditionalBroadcasting.MOTION_ONLY) ? 1 : 0)};
                            writer.writeProperty(propertyId, data, new Protocol.WriteCallback() {
                                @Override
                                public void onSuccess(Set<Packet.StatusType> statuses) {
                                    // Status flags from the write are ignored; any success counts.
                                    writeCallback.onSuccess();
                                }

                                @Override
                                public void onFailure(DeviceConnectionException t) {
                                    writeCallback.onFailure(t);
                                }
                            });
                        }
                    }
                })
                .customReadHandler(new CustomReadHandler<ConditionalBroadcasting>() {
                    @Override
                    public void read(DeviceConnectionInternal reader, PropertyDescriptor<ConditionalBroadcasting> propertyDescriptor, final SettingCallback<ConditionalBroadcasting> readCallback) {
                        PropertyId propertyId = new PropertyId(NearableProperty.MOTION_ONLY_ADV_EN);
                        reader.readProperty(propertyId, new Protocol.ReadCallback() {
                            @Override
                            public void onSuccess(byte[] data) {
                                // Any nonzero byte reads as MOTION_ONLY, so 0x01 and 0x02 both
                                // give MOTION_ONLY, and only 0x00 gives OFF.
                                if (data[0] != 0) {
                                    readCallback.onSuccess(ConditionalBroadcasting.MOTION_ONLY);
                                } else {
                                    readCallback.onSuccess(ConditionalBroadcasting.OFF);
                                }
                            }

                            @Override
                            public void onFailure(DeviceConnectionException t) {
                                readCallback.onFailure(t);
                            }
                        });
                    }
                })
                .availableFrom(new Version(1, 2))
                .build());
        // MODE_SEL is a 1-byte property selecting how the sticker broadcasts.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_BROADCASTING_SCHEME)
                .propertyId(new PropertyId(NearableProperty.MODE_SEL))
                .customReadHandler(new CustomReadHandler<NearableMode>() {
                    @Override
                    public void read(DeviceConnectionInternal reader, PropertyDescriptor<NearableMode> propertyDescriptor, final SettingCallback<NearableMode> callback) {
                        PropertyId propertyId = new PropertyId(NearableProperty.MODE_SEL);
                        reader.readProperty(propertyId, new Protocol.ReadCallback() {
                            @Override
                            public void onSuccess(byte[] data) {
                                // Compares the first byte with each mode's id narrowed to byte; a
                                // byte matching no id is reported as a failure rather than a
                                // default mode.
                                if( data[0] == (byte) NearableMode.NEARABLE.id)
                                    callback.onSuccess(NearableMode.NEARABLE);
                                else if (data[0] == (byte) NearableMode.IBEACON.id)
                                    callback.onSuccess(NearableMode.IBEACON);
                                else if ( data[0] == (byte) NearableMode.EDDYSTONE_URL.id)
                                    callback.onSuccess(NearableMode.EDDYSTONE_URL);
                                else
                                    callback.onFailure(new DeviceConnectionException("Unknown broadcasting scheme."));
                            }

                            @Override
                            public void onFailure(DeviceConnectionException t) {
                                callback.onFailure(t);
                            }
                        });
                    }
                })
                .customWriteHandler(new CustomWriteHandler<NearableMode>() {
                    @Override
                    public void write(DeviceConnectionInternal writer,
                                      final PropertyDescriptor<NearableMode> propertyDescriptor,
                                      NearableMode value,
                                      final CustomWriteHandlerCallback writeCallback) {
                        PropertyId propertyId = new PropertyId(NearableProperty.MODE_SEL);
                        // The byte encoding comes from NearableMode.toByteArray and is sent
                        // unchanged.
                        byte[] data = value.toByteArray();
                        writer.writeProperty(propertyId, data, new Protocol.WriteCallback() {
                            @Override
                            public void onSuccess(Set<Packet.StatusType> statuses) {
                                // As with the other custom writer, only success or failure is
                                // passed on.
                                writeCallback.onSuccess();
                            }

                            @Override
                            public void onFailure(DeviceConnectionException t) {
                                writeCallback.onFailure(t);
                            }
                        });
                    }
                })
                .availableFrom(new Version(1, 3, 0))
                .build());
        // ADV_INT is a 2-byte property, decoded and encoded by the advertising interval converter.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_INTERVAL)
                .propertyId(new PropertyId(NearableProperty.ADV_INT))
                .converter(BasicTypesConverters.ADVERTISING_INTERVAL_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        // TX_POWER is a single byte, run through the transmit power converter.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_TX_POWER)
                .propertyId(new PropertyId(NearableProperty.TX_POWER))
                .converter(BasicTypesConverters.TRANSMIT_POWER)
                .availableFrom(new Version(1, 0))
                .build());
        // EDDY_URL is 16 bytes; its encoding is left to the sticker URL converter, and the version
        // given is the same one used for the broadcasting scheme.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_EDDYSTONE_URL)
                .propertyId(new PropertyId(NearableProperty.EDDY_URL))
                .converter(BasicTypesConverters.STICKER_EDDYSTONE_URL_CONVERTER)
                .availableFrom(new Version(1, 3, 0))
                .build());
        // MAJOR and MINOR are 2 bytes each, so the unsigned 16-bit converter covers 0 to 65535.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_MAJOR)
                .propertyId(new PropertyId(NearableProperty.MAJOR))
                .converter(BasicTypesConverters.UINT16_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_MINOR)
                .propertyId(new PropertyId(NearableProperty.MINOR))
                .converter(BasicTypesConverters.UINT16_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
        // PUUID is 16 bytes, the size of a UUID, and is converted with the UUID converter.
        propertyDescriptorList.add(PropertyDescriptor.builder(SettingId.NEARABLE_UUID)
                .propertyId(new PropertyId(NearableProperty.PUUID))
                .converter(BasicTypesConverters.UUID_CONVERTER)
                .availableFrom(new Version(1, 0))
                .build());
    }
}
