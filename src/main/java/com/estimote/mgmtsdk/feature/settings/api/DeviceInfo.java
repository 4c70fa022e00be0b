/*
 * Builds setting handles that read and write device information, mostly through the cloud API
 * rather than over the device connection. Firmware, hardware and bootloader versions go through
 * the builder's default read path. Color, owner, form factor, development mode, geolocation, name,
 * tags and the indoor-location fields are fetched by the connected device's id from
 * InternalEstimoteCloud. The writable ones send a partial Device (identifier plus a shadow
 * carrying one changed field) through synchronizeDeviceSettings. Every cloud failure is wrapped in
 * a DeviceConnectionException and passed to the setting callback. The builder is the only state
 * the accessors share, and each call to an accessor calls builder.newBuilder again.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceOwner;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.mgmtsdk.common.errors.ValidationError;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.ReadHandler;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.ValueValidator;
import com.estimote.mgmtsdk.feature.settings.WriteHandler;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** DeviceInfo wrapper. **/
public class DeviceInfo {

    /**
     * Inner-class instance created in a field initializer, before the constructor assigns builder.
     * This works because IndoorLocation methods read the outer builder only when they are called,
     * and by then it is set.
     */
    public final IndoorLocation indoorLocation = new IndoorLocation();
    /**
     * Shared by every accessor here and by the IndoorLocation methods through the outer instance.
     */
    private final DeviceSettingBuilder builder;

    /**
     * The builder supplies the setting plumbing; this class only chooses a SettingId and read,
     * write and validation handlers for each setting.
     */
    public DeviceInfo(final DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /** Current device firmware version. **/
    public ReadableDeviceSetting<Version> firmware() {
        // No custom handler is given, so reading uses defaultRead. buildReadOnly yields a handle
        // typed as Version with no write path.
        return builder.newBuilder(SettingId.APPLICATION_VERSION)
                .defaultRead()
                .buildReadOnly();
    }

    /** Current device hardware version. **/
    public ReadableDeviceSetting<String> hardware() {
        return builder.newBuilder(SettingId.HARDWARE_VERSION)
                .defaultRead()
                .buildReadOnly();
    }

    /** Current device bootloader version. **/
    public ReadableDeviceSetting<Version> bootloader() {
        return builder.newBuilder(SettingId.BOOTLOADER_VERSION)
                .defaultRead()
                .buildReadOnly();
    }

    /** Retrieves device (default) color. **/
    public ReadableDeviceSetting<String> color() {
        // The color is taken from the cloud's device settings, not read from the beacon, so it
        // depends on the cloud call rather than on radio reads.
        return builder.newBuilder(SettingId.COLOR)
                .read(new ReadHandler<String>() {
                    @Override public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                               final SettingCallback<String> callback) {
                        // The lookup key is the id of the device on the current connection, so
                        // internal must already hold a device.
                        InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                            @Override
                            public void success(Device device) {
                                // The field is passed through unchanged, so a device with no color
                                // in the cloud gives a successful read of null.
                                callback.onSuccess(device.color);
                            }

                            @Override public void failure(EstimoteCloudException e) {
                                // The cloud exception becomes the cause of a
                                // DeviceConnectionException, so callers handle one failure type
                                // for both cloud and radio errors.
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .alwaysAvailable()
                .buildReadOnly();
    }

    /**
     * Reads the owner record from the cloud instead of the device settings and reports only the
     * owner's email as the value.
     */
    public ReadableDeviceSetting<String> owner() {
        return builder.newBuilder(SettingId.OWNER)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                     final SettingCallback<String> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceOwner(internal.getDevice().deviceId, new CloudCallback<DeviceOwner>() {
                            @Override
                            public void success(final DeviceOwner owner) {
                                // Dereferences owner.data without a check, so the success path
                                // expects the data section to be present.
                                callback.onSuccess(owner.data.email);
                            }

                            @Override
                            public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .alwaysAvailable()
                .buildReadOnly();
    }

    /**
     * Stored in the cloud device shadow, not on the beacon. A read fetches the shadow, a write
     * synchronizes a one-field shadow, and the validator stops null before any write.
     */
    public DeviceSetting<Boolean> developmentMode() {
        return builder.newBuilder(SettingId.DEVELOPMENT_MODE)
                .read(new ReadHandler<Boolean>() {
                    @Override
                    public void read(final ReadableDeviceSetting<Boolean> setting, final DeviceConnectionInternal internal,
                                     final SettingCallback<Boolean> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                            @Override
                            public void success(final Device device) {
                                // A missing flag is reported as a successful false, never as a
                                // failure.
                                callback.onSuccess(getDevelopmentModeValue(device));
                            }

                            private boolean getDevelopmentModeValue(final Device device) {
                                // Examples: shadow null gives false; shadow present but
                                // developmentMode null gives false; developmentMode TRUE gives
                                // true. The null checks come before unboxing so a missing value
                                // cannot cause a NullPointerException.
                                return device.shadow != null && device.shadow.developmentMode != null ? device.shadow.developmentMode : false;
                            }

                            @Override
                            public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .write(new WriteHandler<Boolean>() {
                    @Override
                    public void write(final ReadableDeviceSetting<Boolean> setting, final DeviceConnectionInternal internal, final CloudSyncEngine engine,
                                      final Boolean value, final SettingCallback<Boolean> callback) {

                        // Builds a partial Device holding only the identifier and the one shadow
                        // field being changed. Other fields stay as the constructor left them.
                        final Device device = new Device();
                        device.identifier = internal.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        device.shadow.developmentMode = value;

                        // Sends the partial device to the cloud; the device in the reply is
                        // ignored.
                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {
                                // Reports the requested value back, not what the cloud returned,
                                // so the caller sees exactly what it asked to write.
                                callback.onSuccess(value);
                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .customValueValidation(new ValueValidator<Boolean>() {
                    @Override
                    public void isValid(final Boolean developmentMode, final PropertyDescriptor<Boolean> propertyDescriptor, final DeviceSetting.ValidationCallback callback) {
                        // Null is rejected with a message before any write. Both TRUE and FALSE
                        // pass.
                        if (developmentMode == null) {
                            callback.onSuccess(false, new ValidationError(0, "Device development mode cannot be empty."));
                            return;
                        }
                        // Passing validation still sends a ValidationError object, with code 0 and
                        // an empty message, alongside the true flag.
                        callback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();
    }

    /**
     * Read-only and cloud-backed; the form factor string is passed through as stored, null
     * included.
     */
    public ReadableDeviceSetting<String> formFactor() {
        return builder.newBuilder(SettingId.FORM_FACTOR)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                     final SettingCallback<String> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                            @Override
                            public void success(final Device device) {
                                callback.onSuccess(device.formFactor);
                            }

                            @Override
                            public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .alwaysAvailable()
                .buildReadOnly();
    }

    /**
     * Converts between the cloud shadow location and an android.location.Location. Reads build a
     * fresh Location; writes copy latitude, longitude and accuracy into a partial shadow.
     */
    public DeviceSetting<android.location.Location> geoLocation() {
        return builder.newBuilder(SettingId.GEO_LOCATION)
                .read(new ReadHandler<android.location.Location>() {
                    @Override public void read(final ReadableDeviceSetting<android.location.Location> setting, final DeviceConnectionInternal internal,
                                               final SettingCallback<android.location.Location> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {
                                // The device status must be present as well as the shadow and its
                                // location. If any of them is null, the read succeeds with null
                                // instead of failing.
                                if (device.status != null && device.shadow != null && device.shadow.location != null) {
                                    // Every Location built here carries the provider name
                                    // "estimote", so callers can tell it came from this read.
                                    final android.location.Location location = new android.location.Location("estimote");
                                    location.setLatitude(device.shadow.location.latitude);
                                    location.setLongitude(device.shadow.location.longitude);
                                    // Speed is fixed at 0, since the shadow location holds no
                                    // speed.
                                    location.setSpeed(0f);
                                    // Accuracy is optional in the shadow. If it is null,
                                    // setAccuracy is skipped and the Location carries no accuracy;
                                    // for example, 12.5 becomes 12.5f.
                                    if (device.shadow.location.accuracy != null) {
                                        location.setAccuracy(device.shadow.location.accuracy.floatValue());
                                    }
                                    callback.onSuccess(location);
                                } else {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .write(new WriteHandler<android.location.Location>() {
                    @Override public void write(final ReadableDeviceSetting<android.location.Location> setting, final DeviceConnectionInternal internal,
                                                final CloudSyncEngine engine, final android.location.Location value,
                                                final SettingCallback<android.location.Location> callback) {

                        // Only latitude, longitude and accuracy are sent; altitude, bearing, speed
                        // and the provider of the given Location are dropped.
                        final Device device = new Device();
                        device.identifier = internal.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        device.shadow.location = new Device.Location();
                        device.shadow.location.latitude = value.getLatitude();
                        device.shadow.location.longitude = value.getLongitude();
                        // Widens the Location's float accuracy to the shadow's double. Android
                        // returns 0.0 when no accuracy was set, so 0.0 is what gets stored in that
                        // case.
                        device.shadow.location.accuracy = (double) value.getAccuracy();

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {
                                // Echoes the caller's original Location object on success.
                                callback.onSuccess(value);
                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });

                    }
                })
                .customValueValidation(new ValueValidator<android.location.Location>() {
                    @Override public void isValid(final android.location.Location value,
                                                  final PropertyDescriptor<android.location.Location> propertyDescriptor,
                                                  final DeviceSetting.ValidationCallback callback) {
                        // Null is rejected here, which keeps the write handler from calling
                        // getLatitude on null.
                        if (value == null) {
                            callback.onSuccess(false, new ValidationError(0, "Device location cannot be empty."));
                            return;
                        }
                        callback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();
    }

    /**
     * Cloud-backed device name, read from the shadow and written through a partial shadow that
     * holds only the name.
     */
    public DeviceSetting<String> name() {
        return builder.newBuilder(SettingId.NAME)
                .read(new ReadHandler<String>() {
                    @Override
                    public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                     final SettingCallback<String> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {

                                // A device without a shadow yields a successful read of null
                                // rather than a failure.
                                if (device.shadow != null) {
                                    callback.onSuccess(device.shadow.name);
                                } else {
                                    callback.onSuccess(null);
                                }

                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .write(new WriteHandler<String>() {
                    @Override public void write(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                                final CloudSyncEngine engine, final String value, final SettingCallback<String> callback) {

                        final Device device = new Device();
                        device.identifier = internal.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        // Only the name is set in the shadow; the other shadow fields stay as a
                        // new Shadow leaves them.
                        device.shadow.name = value;

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {
                                callback.onSuccess(value);
                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });

                    }
                })
                .customValueValidation(new ValueValidator<String>() {
                    @Override public void isValid(final String value, final PropertyDescriptor<String> propertyDescriptor, final DeviceSetting.ValidationCallback callback) {
                        // Both null and "" are rejected. A name made only of spaces, such as " ",
                        // is not empty by equals, so it passes.
                        if (value == null || value.equals("")) {
                            callback.onSuccess(false, new ValidationError(0, "Device name cannot be empty."));
                            return;
                        }

                        callback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();
    }

    /** Custom connectivity independent tags attached to specific device. **/
    public DeviceSetting<Set<String>> tags() {
        // Stored in the cloud shadow as a list but exposed as a set.
        return builder.newBuilder(SettingId.TAGS)
                .read(new ReadHandler<Set<String>>() {
                    @Override public void read(final ReadableDeviceSetting<Set<String>> setting, final DeviceConnectionInternal internal,
                                               final SettingCallback<Set<String>> callback) {
                        InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {

                                if (device.shadow != null) {

                                    // Copies the shadow's tag list into a LinkedHashSet, which
                                    // keeps the list order and drops repeats; for example, [a, b,
                                    // a] becomes {a, b}.
                                    callback.onSuccess(new LinkedHashSet<>(device.shadow.tags));
                                } else {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });
                    }
                })
                .write(new WriteHandler<Set<String>>() {
                    @Override public void write(final ReadableDeviceSetting<Set<String>> setting, final DeviceConnectionInternal internal,
                                                final CloudSyncEngine engine, final Set<String> value, final SettingCallback<Set<String>> callback) {

                        final Device device = new Device();
                        device.identifier = internal.getDevice().deviceId;
                        device.shadow = new Device.Shadow();
                        // Copies the set into a list in the set's iteration order. An
                        // insertion-ordered set therefore keeps its order on the cloud side.
                        device.shadow.tags = new ArrayList<>(value);

                        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, new CloudCallback<Device>() {
                            @Override public void success(final Device device) {
                                // Returns the caller's set itself, not the list that was sent.
                                callback.onSuccess(value);
                            }

                            @Override public void failure(final EstimoteCloudException e) {
                                callback.onFailure(new DeviceConnectionException(e));
                            }
                        });

                    }
                })
                .customValueValidation(new ValueValidator<Set<String>>() {
                    @Override public void isValid(final Set<String> value, final PropertyDescriptor<Set<String>> propertyDescriptor,
                                                  final DeviceSetting.ValidationCallback callback) {
                        // A null set is rejected with the message shown before the write handler
                        // can copy it.
                        if (value == null || value.equals("")) {
                            callback.onSuccess(false, new ValidationError(0, "Device name cannot be empty."));
                            return;
                        }

                        callback.onSuccess(true, new ValidationError(0, ""));
                    }
                })
                .alwaysAvailable()
                .build();
    }

    /** IndoorLocation wrapper. **/
    public class IndoorLocation {

        /**
         * Read-only name of the indoor location the cloud assigns to this device.
         */
        public ReadableDeviceSetting<String> name() {
            return builder.newBuilder(SettingId.INDOOR_LOCATION_NAME).read(new ReadHandler<String>() {
                @Override
                public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal, final SettingCallback<String> callback) {
                    InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                        @Override public void success(final Device device) {

                            // Like geoLocation, this needs the device status, the shadow and the
                            // indoor location all present; otherwise it succeeds with null.
                            if (device.status != null && device.shadow != null && device.shadow.indoorLocation != null) {
                                callback.onSuccess(device.shadow.indoorLocation.name);
                            } else {
                                callback.onSuccess(null);
                            }
                        }

                        @Override public void failure(final EstimoteCloudException e) {
                            callback.onFailure(new DeviceConnectionException(e));
                        }
                    });
                }
            }).alwaysAvailable().buildReadOnly();
        }

        /**
         * Read-only id of the assigned indoor location, with the same null rules as the name
         * above.
         */
        public ReadableDeviceSetting<String> id() {
            return builder.newBuilder(SettingId.INDOOR_LOCATION_ID).read(new ReadHandler<String>() {
                @Override
                public void read(final ReadableDeviceSetting<String> setting, final DeviceConnectionInternal internal,
                                 final SettingCallback<String> callback) {
                    InternalEstimoteCloud.getInstance().getDeviceSettings(internal.getDevice().deviceId, new CloudCallback<Device>() {
                        @Override public void success(final Device device) {

                            if (device.status != null && device.shadow != null && device.shadow.indoorLocation != null) {
                                callback.onSuccess(device.shadow.indoorLocation.id);
                            } else {
                                callback.onSuccess(null);
                            }
                        }

                        @Override public void failure(final EstimoteCloudException e) {
                            callback.onFailure(new DeviceConnectionException(e));
                        }
                    });
                }
            }).alwaysAvailable().buildReadOnly();
        }
    }

}
