/*
 * Groups sensor-related device settings into Motion, Temperature, Light and Pressure, each reached
 * through a public field. Every accessor asks the shared builder for a setting keyed by one
 * SettingId with the default read handler. Measurements are read-only, motion state is notifiable,
 * and the configuration values are readable and writable.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.NotifiableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class Sensors {

    /**
     * These are created in field initializers, before builder is assigned. That works because the
     * inner classes read builder only when an accessor runs.
     */
    public final Motion motion = new Motion();
    public final Temperature temperature = new Temperature();
    public final Light light = new Light();
    public final Pressure pressure = new Pressure();

    private final DeviceSettingBuilder builder;

    Sensors(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    public class Motion {

        public DeviceSetting<Boolean> enabled() {
            return builder.newBuilder(SettingId.MOTION_DETECTION_ENABLE)
                .defaultRead()
                .defaultWrite().build();
        }

        public DeviceSetting<Integer> delay() {
            return builder.newBuilder(SettingId.MOTION_ONLY_ADVERTISING_DELAY)
                .defaultRead()
                .defaultWrite().build();
        }

        /**
         * Notifiable, with the default read and no write, so motion state can be read or
         * subscribed to but not set.
         */
        public NotifiableDeviceSetting<Boolean> state() {
            return builder.newBuilder(SettingId.MOTION_STATE)
                .defaultRead()
                .buildNotifiable();
        }

    }

    public class Temperature {

        /**
         * This measured value is read-only. The writable setting in this group is
         * calibrationOffset.
         */
        public ReadableDeviceSetting<Float> temperature() {
            return builder.newBuilder(SettingId.TEMPERATURE_VALUE)
                .defaultRead()
                .buildReadOnly();
        }

        public DeviceSetting<Float> calibrationOffset() {
            return builder.newBuilder(SettingId.TEMPERATURE_OFFSET)
                .defaultRead()
                .defaultWrite().build();
        }

    }

    public class Light {

        public ReadableDeviceSetting<Float> ambientLight() {
            return builder.newBuilder(SettingId.AMBIENT_LIGHT_VALUE)
                .defaultRead()
                .buildReadOnly();
        }

    }

    public class Pressure {

        public ReadableDeviceSetting<Float> pressure() {
            return builder.newBuilder(SettingId.PRESSURE_VALUE)
                .defaultRead()
                .buildReadOnly();
        }

    }

}
