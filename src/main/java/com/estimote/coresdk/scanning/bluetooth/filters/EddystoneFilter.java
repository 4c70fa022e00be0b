/*
 * Yields one scan filter that passes any advertisement listing the Eddystone service UUID. No
 * frame bytes are checked, so every Eddystone frame type passes. The factory returns this filter
 * for all five Eddystone packet types.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EddystoneFilter implements HardwareFilter {

    private final static ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    @Override
    public List<ScanFilter> create() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setServiceUuid(EDDYSTONE_SERVICE_UUID);
        return Collections.singletonList(builder.build());
    }

    @Override
    public String toString() {
        return "EddystoneFilter{}";
    }
}
