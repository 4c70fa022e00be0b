/*
 * Yields one scan filter for service data under the Estimote service UUID. The data must begin
 * with the byte 0x06. The factory hands out this filter both for the MIRROR packet type and for
 * every mirror region.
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
class MirrorFilter implements HardwareFilter {

    private final static ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

    @Override
    public List<ScanFilter> create() {
        return Collections.singletonList(createMirrorFilter());
    }

    private static ScanFilter createMirrorFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Match Estimote service data starting with 0x06
        builder.setServiceData(ESTIMOTE_SERVICE_UUID, new byte[]{0x06});
        return builder.build();
    }

    @Override
    public String toString() {
        return "MirrorFilter{}";
    }
}
