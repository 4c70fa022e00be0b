/*
 * Builds an iBeacon payload as manufacturer data under id 0x4c: the 0x02 0x15 prefix, 16 UUID
 * bytes in big-endian order, then major, minor and a measured-power byte, 23 bytes in all.
 */
package com.estimote.apps.main.virtualbeacon;

import android.bluetooth.le.AdvertiseData;

import java.nio.ByteBuffer;
import java.util.UUID;

public class IBeaconProvider implements BeaconDataProvider {
    private UUID uuid;
    private short major, minor;

    public IBeaconProvider(UUID uuid, short major, short minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public void getAdvertisementData(AdvertiseData.Builder dataBuilder, TelemetryData telemetry) {
        ByteBuffer bb = ByteBuffer.allocate(23);
        bb.put(new byte[]{0x02, 0x15});
        bb.putLong(this.uuid.getMostSignificantBits());
        bb.putLong(this.uuid.getLeastSignificantBits());
        bb.putShort(this.major);
        bb.putShort(this.minor);
        // Tx power less 41, so -16 gives -57.
        bb.put((byte) (telemetry.rssi - 0x29)); // 41, 0x29
        dataBuilder.addManufacturerData(0x4c, bb.array());
    }
}
