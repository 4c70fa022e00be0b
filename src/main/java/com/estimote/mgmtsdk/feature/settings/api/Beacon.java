/*
 * Exposes the iBeacon-related device settings as DeviceSetting objects, each built from the shared
 * DeviceSettingBuilder by passing a SettingId to newBuilder and choosing read and write handlers.
 * Seven settings use the default read and write, and three replace at least the write.
 * proximityUUID writes the uuid through the cloud sync engine, plus a derived motion uuid when the
 * device has that setting. enableMotionUUID, when enabling, reads the current uuid and writes the
 * derived motion uuid before writing the flag. nonStrictMode reads and writes its value through
 * the cloud service instead of the device.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.mgmtsdk.common.errors.ValidationError;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSettingsMapping;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.ReadHandler;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SharedCallback;
import com.estimote.mgmtsdk.feature.settings.ValueValidator;
import com.estimote.mgmtsdk.feature.settings.WriteHandler;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Class managing beacon feature is wrapper above many single settings regarding iBeacon protocol
 * implemented on supported devices
 */
public class Beacon {

    /**
     * Shared by all accessors; each one starts from builder.newBuilder with its own SettingId.
     */
    private final DeviceSettingBuilder builder;

    Beacon(DeviceSettingBuilder builder){
        this.builder = builder;
    }

    /**
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents state of iBeacon enabling/disabling functionality
     */
    public DeviceSetting<Boolean> enable() {
        // Plain flag using the builder's default device read and write, like major, minor,
        // interval, power and the secure settings below.
        return builder.newBuilder(SettingId.IBEACON_ENABLE)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * Returns {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents iBeacon uuid functionality. Writing it also writes the second uuid
     * {@link com.estimote.mgmtsdk.feature.settings.mapping.SettingId#IBEACON_MOTION_UUID}
     * if that setting is available on requested device
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents iBeacon uuid functionality
     */
    public DeviceSetting<UUID> proximityUUID() {
        // Only the write is customized; reads use the default handler.
        return builder.newBuilder(SettingId.IBEACON_UUID)
                .defaultRead()
                .write(new WriteHandler<UUID>() {
                    @Override
                    public void write(ReadableDeviceSetting<UUID> readableDeviceSetting,
                                      final DeviceConnectionInternal connection,
                                      final CloudSyncEngine cloudSync,
                                      final UUID uuid,
                                      final SettingCallback<UUID> callback)
                    {
                        // motion uuid differs from the proximity uuid by one bit
                        final UUID motionUUID = new UUID(
                                uuid.getMostSignificantBits(),
                                uuid.getLeastSignificantBits() ^ 0x80l
                        );

                        // Gathers the callbacks of both writes; on success the caller's callback
                        // receives the uuid that was passed in, and on failure it receives the
                        // exception.
                        final SharedCallback sharedCallback = new SharedCallback(
                                new SettingCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        callback.onSuccess(uuid);
                                    }

                                    @Override
                                    public void onFailure(DeviceConnectionException exception) {
                                        callback.onFailure(exception);
                                    }
                                }
                        );

                        // The proximity uuid is always written; the motion uuid write is added
                        // only when the device reports that setting, so elsewhere the shared
                        // callback creates a single inner callback.
                        cloudSync.writeSetting(connection.getDevice().deviceId,
                                connection,
                                SettingId.IBEACON_UUID,
                                uuid,
                                sharedCallback.<UUID>createCallback());

                        // The derived value flips bit 0x80 of the low 64 bits: a uuid ending in
                        // ...12 gives a motion uuid ending in ...92, and flipping again gives back
                        // ...12.
                        if (connection.isSettingAvailable(SettingId.IBEACON_MOTION_UUID)) {
                            cloudSync.writeSetting(connection.getDevice().deviceId,
                                    connection,
                                    SettingId.IBEACON_MOTION_UUID,
                                    motionUUID,
                                    sharedCallback.<UUID>createCallback());
                        }
                    }
                })
                .build();
    }

    /**
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents iBeacon major functionality
     */
    public DeviceSetting<Integer> major() {
        return builder.newBuilder(SettingId.IBEACON_MAJOR)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents iBeacon minor functionality
     */
    public DeviceSetting<Integer> minor() {
        return builder.newBuilder(SettingId.IBEACON_MINOR)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * iBeacon advertising interval settings. Represents time between successive broadcasts of
     * same message
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents time between successive broadcasts of same message
     */
    public DeviceSetting<Integer> advertisingInterval() {
        return builder.newBuilder(SettingId.IBEACON_ADVERTISING_INTERVAL)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents iBeacon transmission power functionality
     */
    public DeviceSetting<Integer> transmitPower() {
        return builder.newBuilder(SettingId.IBEACON_TX_POWER)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents iBeacon with rotating (secure) uuid functionality
     */
    public DeviceSetting<Boolean> secure() {
        // Default read and write of the flag only; the rotation period is set separately through
        // securePeriodScaler.
        return builder.newBuilder(SettingId.IBEACON_SECURE_UUID_ENABLE)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * The value lives in the cloud device settings, and only the device id comes from the
     * connection. The validator accepts any value, including null, and the builder marks the
     * setting alwaysAvailable.
     */
    public DeviceSetting<Boolean> nonStrictMode() {
        return builder.newBuilder(SettingId.IBEACON_NON_STRICT_MODE)
                .read(new ReadHandler<Boolean>() {
                    @Override
                    public void read(ReadableDeviceSetting<Boolean> readableDeviceSetting,
                                     final DeviceConnectionInternal connection,
                                     final SettingCallback<Boolean> callback) {
                        // Fetches the device's cloud settings and pulls the value out through the
                        // accessor mapped to IBEACON_NON_STRICT_MODE.
                        InternalEstimoteCloud.getInstance().getDeviceSettings(connection.getDevice().deviceId,
                                new CloudCallback<Device>() {
                                    @Override
                                    public void success(Device device) {
                                        CloudSettingsMapping.Accessor nonStrictModeAccessor =
                                                CloudSettingsMapping.settingsMap.get(SettingId.IBEACON_NON_STRICT_MODE);

                                        // Any exception while reading or casting, including a
                                        // missing accessor, becomes a success with null rather
                                        // than a failure.
                                        try {
                                            final Object readData =
                                                    (nonStrictModeAccessor.read(device.settings));

                                            callback.onSuccess((Boolean)readData);
                                        } catch(Exception e) {
                                            callback.onSuccess(null);
                                        }
                                    }

                                    @Override
                                    public void failure(EstimoteCloudException exception) {
                                        // Cloud errors are wrapped so callers get the same
                                        // exception type as for device errors.
                                        callback.onFailure(new DeviceConnectionException(exception));
                                    }
                                });
                    }
                })
                .write(new WriteHandler<Boolean>() {
                    @Override
                    public void write(ReadableDeviceSetting<Boolean> readableDeviceSetting,
                                      final DeviceConnectionInternal connection,
                                      CloudSyncEngine cloudSyncEngine,
                                      final Boolean newValue,
                                      final SettingCallback<Boolean> callback) {

                        // The request object holds only the identifier and one iBeacon advertiser
                        // at index 1 carrying the non-strict flag.
                        final Device dataToSend = new Device();
                        dataToSend.identifier = connection.getDevice().deviceId;

                        dataToSend.settings = new Device.Settings();
                        dataToSend.settings.advertisers = new Device.Advertisers();

                        dataToSend.settings.advertisers.iBeacon = new ArrayList<>();
                        Device.BeaconAdvertiser iBeacon = new Device.BeaconAdvertiser();
                        iBeacon.index = 1;

                        dataToSend.settings.advertisers.iBeacon.add(iBeacon);
                        // Setting the flag after add still takes effect because the list holds the
                        // same object.
                        iBeacon.nonStrictMode = newValue;

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(dataToSend, new CloudCallback<Device>() {
                            @Override
                            public void success(Device device) {
                                // Success reports newValue itself, not a value taken from the
                                // returned device.
                                callback.onSuccess(newValue);
                            }

                            @Override
                            public void failure(EstimoteCloudException exception) {
                                callback.onFailure(new DeviceConnectionException(exception));
                            }
                        });
                    }
                }).customValueValidation(new ValueValidator<Boolean>() {
                    @Override
                    public void isValid(Boolean value, PropertyDescriptor<Boolean> descriptor, DeviceSetting.ValidationCallback callback) {
                        // every value is accepted for this setting
                        callback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();
    }

    /**
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents value of rotating uuid change interval
     */
    public DeviceSetting<Integer> securePeriodScaler() {
        return builder.newBuilder(SettingId.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER)
                .defaultRead()
                .defaultWrite()
                .build();
    }

    /**
     * Enabling writes the motion uuid derived from the current iBeacon uuid first
     * @return {@link com.estimote.mgmtsdk.feature.settings.DeviceSetting}
     * represents state of the motion uuid feature
     */
    public DeviceSetting<Boolean> enableMotionUUID() {
        // Reads use the default handler; only enabling goes through the chained write below.
        return builder.newBuilder(SettingId.IBEACON_MOTION_UUID_ENABLE)
                .defaultRead()
                .write((new WriteHandler<Boolean>() {

                    @Override
                    public void write(final ReadableDeviceSetting<Boolean> setting,
                                      final DeviceConnectionInternal connection,
                                      CloudSyncEngine sync,
                                      final Boolean value,
                                      final SettingCallback<Boolean> callback) {
                        // whenever we want to change value and value is true
                        // then we have to update iBeacon.motionUUID
                        if (value == Boolean.TRUE) {

                            // The current proximity uuid is read from the device, so the motion
                            // uuid is derived from what is stored there.
                            connection.readSetting(SettingId.IBEACON_UUID, new SettingCallback<UUID>() {
                                @Override
                                public void onSuccess(final UUID uuid) {

                                    // Same derivation as in proximityUUID: bit 0x80 of the low 64
                                    // bits is flipped.
                                    final UUID motionUUID = new UUID(
                                            uuid.getMostSignificantBits(),
                                            uuid.getLeastSignificantBits() ^ 0x80l
                                    );

                                    // The enable flag is written only after the motion uuid write
                                    // succeeds; a failure at the read or at this write reaches
                                    // callback and leaves the flag unwritten.
                                    connection.writeSetting(SettingId.IBEACON_MOTION_UUID, motionUUID, new SettingCallback<UUID>() {
                                        @Override
                                        public void onSuccess(UUID data) {
                                            // setting.getId() is IBEACON_MOTION_UUID_ENABLE here,
                                            // and the caller's callback receives the result of
                                            // this last write.
                                            connection.writeSetting(setting.getId(), value, callback);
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
                        } else {
                            // Other values, including false, write the flag directly without
                            // touching the motion uuid.
                            connection.writeSetting(setting.getId(), value, callback);
                        }
                    }
                }))
                .build();
    }
}
