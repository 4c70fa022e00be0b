/*
 * Builds an Eddystone UID frame: frame type 0x00, the tx power byte from telemetry.rssi, then the
 * namespace and instance. Both are given as hex strings and turned into raw bytes on every call.
 * The bytes go in as service data under the 0xFEAA UUID, which is also added to the service UUID
 * list.
 */
package com.estimote.apps.main.virtualbeacon;

import android.bluetooth.le.AdvertiseData;
import android.os.ParcelUuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EddystoneUIDProvider implements BeaconDataProvider {
    private static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    private static final byte UID_FRAME_TYPE = 0x00;

    private String namespace, instance;

    public EddystoneUIDProvider(String namespace, String instance) {
        this.namespace = namespace;
        this.instance = instance;
    }

    @Override
    public void getAdvertisementData(AdvertiseData.Builder dataBuilder, TelemetryData telemetry) {
        byte[] cache = toByteArray(this.namespace);
        byte[] name = toByteArray(this.instance);
        ByteArrayOutputStream serviceData = new ByteArrayOutputStream();
        try {
            // The int keeps only its low byte, so -16 becomes 0xF0.
            serviceData.write(new byte[]{ UID_FRAME_TYPE, (byte) telemetry.rssi });
            serviceData.write(cache);
            serviceData.write(name);
        } catch (IOException e) {
        }

        dataBuilder
                .addServiceData(SERVICE_UUID, serviceData.toByteArray())
                .addServiceUuid(SERVICE_UUID);
    }

    /**
     * Each pair of hex characters makes one byte: "3F" gives (3 << 4) + 15 = 63, and "FF" gives
     * 255, stored as -1. An odd-length string throws at the final charAt(i+1).
     */
    private byte[] toByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
