/*
 * Gives the NFC setting group. Each call to data() builds a new read-write setting for NFC_DATA;
 * it reads through the connection, writes through the cloud sync engine, and is validated by the
 * descriptor's converter.
 */
package com.estimote.mgmtsdk.feature.settings.api;

import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * NDEF message the device's NFC tag gives out, kept in its NFC registers.
 */
public class Nfc {

    private final DeviceSettingBuilder builder;

    Nfc(DeviceSettingBuilder builder) {
        this.builder = builder;
    }

    public DeviceSetting<EstimoteNdefMessage> data() {
        return builder.newBuilder(SettingId.NFC_DATA)
                .defaultRead()
                .defaultWrite()
                .build();
    }
}
