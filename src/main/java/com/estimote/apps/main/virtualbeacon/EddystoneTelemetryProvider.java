/*
 * Builds a 14-byte Eddystone telemetry frame under the 0xFEAA service UUID: frame type and
 * version, battery millivolts, temperature in 8.8 fixed point, then eight zero bytes. Both
 * readings come from the TelemetryData passed in. The frame is added as service data, and the UUID
 * is added to the service list.
 */
package com.estimote.apps.main.virtualbeacon;

import android.bluetooth.le.AdvertiseData;
import android.os.ParcelUuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EddystoneTelemetryProvider implements BeaconDataProvider {
    private static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    private static final byte TLM_FRAME_TYPE = 0x20;
    private static final byte TLM_FRAME_VERSION = 0x00;
    public EddystoneTelemetryProvider() {
    }

    @Override
    public void getAdvertisementData(AdvertiseData.Builder dataBuilder, TelemetryData telemetry) {
        ByteArrayOutputStream serviceData = new ByteArrayOutputStream();
        try {
            serviceData.write(new byte[]{ TLM_FRAME_TYPE, TLM_FRAME_VERSION });
            // Volts as whole millivolts; the high byte goes out before the low byte.
            int batteryMv = Math.round(telemetry.batteryVoltage * 1000);
            // Example: 3.7 V rounds to 3700 = 0x0E74, sent as 0x0E then 0x74.
            serviceData.write((batteryMv & 0xFF00) >> 8 );
            serviceData.write( batteryMv & 0xFF );

            double floatTemp = (double) telemetry.temperature;

            // Signed 8.8 fixed point: 21.5 * 256 = 5504 = 0x1580, written as 0x15 then 0x80.
            int temp = (int) (floatTemp * 256.0);
            // Negative readings keep two's complement: -1.5 * 256 = -384, whose low 16 bits are
            // 0xFE80, sent as 0xFE then 0x80.
            serviceData.write((temp & 0xFF00) >> 8 );
            serviceData.write( temp & 0xFF );

            // Pads the frame to 2 + 2 + 2 + 8 = 14 bytes.
            serviceData.write(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });

        } catch (IOException e) {
        }

        // ByteArrayOutputStream writes into memory and does not throw here, so the empty catch
        // leaves the bytes already written in place.
        dataBuilder
                .addServiceData(SERVICE_UUID, serviceData.toByteArray())
                .addServiceUuid(SERVICE_UUID);
    }
}
