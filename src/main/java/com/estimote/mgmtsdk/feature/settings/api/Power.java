/*
 * Exposes power-related device settings: battery readings, sleep and advertising modes, a
 * scheduled advertising window, and an estimated battery lifetime. Most accessors build a setting
 * with the default handlers, and the battery readings are read-only. The lifetime is the
 * exception: its read handler asks the cloud for the device record and uses the connection only
 * for the device id.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.ReadHandler;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class Power {

    private final DeviceSettingBuilder builder;

    Power(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /**
     * Built with buildReadOnly, so this setting offers no write.
     */
    public ReadableDeviceSetting<Integer> batteryPercentage() {
        return builder.newBuilder(SettingId.BATTERY_PERCENTAGE_VALUE)
            .defaultRead()
            .buildReadOnly();
    }

    public ReadableDeviceSetting<Float> batteryVoltage() {
        return builder.newBuilder(SettingId.BATTERY_VOLTAGE_VALUE)
            .defaultRead()
            .buildReadOnly();
    }

    /**
     * Deprecated, but it is still built with the default read and write handlers.
     */
    @Deprecated
    public DeviceSetting<ConditionalBroadcasting> conditionalBroadcasting() {
        return builder.newBuilder(SettingId.CONDITIONAL_BROADCASTING)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    public DeviceSetting<Boolean> flipToSleep() {
        return builder.newBuilder(SettingId.FLIP_TO_SLEEP_ENABLE)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    public DeviceSetting<Boolean> motionOnlyAdvertising() {
        return builder.newBuilder(SettingId.MOTION_ONLY_ADVERTISING_ENABLE)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    public DeviceSetting<Boolean> darkToSleep() {
        return builder.newBuilder(SettingId.DARK_TO_SLEEP_ENABLE)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    public DeviceSetting<Float> darkToSleepThreshold() {
        return builder.newBuilder(SettingId.DARK_TO_SLEEP_THRESHOLD)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    public DeviceSetting<Boolean> smartPowerMode() {
        return builder.newBuilder(SettingId.SMART_POWER_MODE_ENABLE)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    public DeviceSetting<Boolean> scheduledAdvertising() {
        return builder.newBuilder(SettingId.SCHEDULED_ADVERTISING_ENABLE)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    /**
     * The value is a ScheduledPeriod, a start and end time in seconds of the day.
     */
    public DeviceSetting<ScheduledPeriod> scheduledAdvertisingPeriod() {
        return builder.newBuilder(SettingId.SCHEDULED_ADVERTISING_PERIOD)
            .defaultRead()
            .defaultWrite()
            .build();
    }

    /**
     * The value comes from the cloud rather than from the device, and it is marked alwaysAvailable
     * before the read-only setting is built.
     */
    public ReadableDeviceSetting<Integer> estimatedBatteryLifetime() {
        return builder.newBuilder(SettingId.ESTIMATED_BATTERY_LIFETIME)
            .read(new ReadHandler<Integer>() {
                @Override
                public void read(ReadableDeviceSetting<Integer> setting,
                    DeviceConnectionInternal connection,
                    final SettingCallback<Integer> callback) {
                    // Uses the InternalEstimoteCloud singleton and passes it the device id taken
                    // from the connection.
                    InternalEstimoteCloud.getInstance().getDeviceSettings(
                        connection.getDevice().deviceId, new CloudCallback<Device>() {
                        @Override
                        public void success(Device device) {
                            // A missing status and a missing estimate both produce
                            // onSuccess(null), so success does not guarantee a value and callers
                            // must handle null.
                            if (device.status != null && device.status.estimatedBatteryLifetime != null) {
                                callback.onSuccess(device.status.estimatedBatteryLifetime);
                            } else {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void failure(EstimoteCloudException e) {
                            // Cloud errors are wrapped in DeviceConnectionException so the setting
                            // callback keeps a single failure type.
                            callback.onFailure(new DeviceConnectionException(e));
                        }
                    });
                }
            })
            .alwaysAvailable()
            .buildReadOnly();
    }

}
