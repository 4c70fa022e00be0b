package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * Settings that belong to no other group.
 */
public class Other {

    private final DeviceSettingBuilder builder;

    Other(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    /**
     * Whether shaking the device makes it connectable.
     */
    public DeviceSetting<Boolean> shakeToConnect() {
        return builder.newBuilder(SettingId.SHAKE_TO_CONNECT_ENABLE)
                .defaultRead()
                .defaultWrite()
                .build();
    }
}
