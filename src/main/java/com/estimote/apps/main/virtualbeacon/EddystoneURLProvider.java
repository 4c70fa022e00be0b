/*
 * Builds an Eddystone URL frame: frame type 0x10, the tx power byte from telemetry.rssi, then the
 * URL as encoded by EddystoneParser.urlToBytes. The bytes are added as service data under the
 * 0xFEAA UUID, and the UUID is added to the service list.
 */
package com.estimote.apps.main.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.le.AdvertiseData;
import android.os.Build;
import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.parsers.EddystoneParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * AdvertiseData, which this class fills, exists only from API 21 (Lollipop).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class EddystoneURLProvider implements BeaconDataProvider {
    private static final byte URL_FRAME_TYPE = 0x10;
    private static final ParcelUuid EDDYSTONE_SERVICE_UUID =
            new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    private String url;
    public EddystoneURLProvider(String url) {
        this.url = url;
    }

    @Override
    public void getAdvertisementData(AdvertiseData.Builder dataBuilder, TelemetryData telemetry) {
        ByteArrayOutputStream serviceData = new ByteArrayOutputStream();
        try {
            serviceData.write(new byte[]{
                    URL_FRAME_TYPE, (byte) telemetry.rssi
            });
            serviceData.write(EddystoneParser.urlToBytes(this.url));
        } catch (IOException ex) {
        }

        // The layout matches the UID provider except for the frame type and the payload after the
        // power byte.
        dataBuilder.addServiceData(EDDYSTONE_SERVICE_UUID, serviceData.toByteArray()).addServiceUuid(EDDYSTONE_SERVICE_UUID);
    }
}
