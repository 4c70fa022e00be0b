/*
 * Builds the Android scan filters for one beacon region. The region is fixed at construction and
 * must not be null. create() returns two filters, and the scanner reports a device that matches
 * either of them. The first matches devices named "estimote" that carry service data under the
 * 180A UUID. The second matches manufacturer data that starts with the beacon header followed by
 * as much of the region's UUID, major and minor as the region defines.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BeaconRegionFilter implements HardwareFilter {

    private static final int ESTIMOTE_MANUFACTURER_ID = 0x015D;
    private static final ParcelUuid BEACON_SERVICE_DATA = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb"); // 180A
    private static final int BOOTLOADER_SERVICE_DATA_LENGTH = 7;
    private final BeaconRegion region;

    BeaconRegionFilter(BeaconRegion region) {
        Preconditions.checkNotNull(region, "Beacon region cannot be null");
        this.region = region;
    }

    @Override
    public List<ScanFilter> create() {
        // The list order is fixed: bootloader filter first, then the region filter.
        List<ScanFilter> filterList = new LinkedList<>();
        filterList.add(createBootloaderFilter());
        filterList.add(createRegionBasedFilter(region));
        return filterList;
    }

    private static ScanFilter createBootloaderFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName("estimote");
        // zero-filled service data together with an all-zero mask
        builder.setServiceData(BEACON_SERVICE_DATA, new byte[BOOTLOADER_SERVICE_DATA_LENGTH], new byte[BOOTLOADER_SERVICE_DATA_LENGTH]);
        return builder.build();
    }


    /**
     * The data has no mask, so every byte written here must equal the start of the advertised
     * manufacturer data. The byte array is 2 bytes long for a region with no UUID, 18 with a UUID,
     * 20 with a major and 22 with a minor.
     */
    private static ScanFilter createRegionBasedFilter(BeaconRegion region) {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        try {
            out.write(0x02); // Beacon header
            out.write(0x15); // Beacon header

            if (region.getProximityUUID() != null) {
                // The UUID goes in as 16 bytes, most significant half first, which is its usual
                // textual order.
                ByteBuffer bb = ByteBuffer.allocate(16);
                bb.putLong(region.getProximityUUID().getMostSignificantBits());
                bb.putLong(region.getProximityUUID().getLeastSignificantBits());
                out.write(bb.array());

                if (region.getMajor() != null) {
                    // writeShort writes the low 16 bits in big-endian order, so major 1 becomes 00
                    // 01.
                    out.writeShort(region.getMajor());
                    // The minor is written only inside the major branch. A region with a minor but
                    // no major therefore filters on the UUID alone.
                    if (region.getMinor() != null) {
                        out.writeShort(region.getMinor());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        builder.setManufacturerData(76, baos.toByteArray());
        return builder.build();
    }

    @Override
    public String toString() {
        return "BeaconRegionFilter{" +
                "region=" + region +
                '}';
    }
}
