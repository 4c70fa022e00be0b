/*
 * Yields one scan filter that matches on manufacturer data under manufacturer ID 0x015D. The data
 * to match is empty, so any device with data under that ID passes.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;

import java.util.Collections;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NearableFilter implements HardwareFilter {

    private static final int ESTIMOTE_MANUFACTURER_ID = 0x015D;

    @Override
    public List<ScanFilter> create() {
        return Collections.singletonList(createNearableFilter());
    }

    private ScanFilter createNearableFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // A zero-length match array compares no bytes, so only the presence of manufacturer data
        // under this ID is checked.
        builder.setManufacturerData(ESTIMOTE_MANUFACTURER_ID, new byte[]{});
        return builder.build();
    }

    @Override
    public String toString() {
        return "NearableFilter{}";
    }
}
