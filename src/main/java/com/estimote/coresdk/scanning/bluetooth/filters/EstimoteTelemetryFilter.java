/*
 * Yields one scan filter that matches on service data under the Estimote service UUID. The data to
 * match is an empty array, so no bytes are compared. Any device that carries service data under
 * that UUID therefore passes, whatever its frame type.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteTelemetryFilter implements HardwareFilter {

    private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));
    private static final int FRAME_TYPE = 0x0002;

    @Override
    public List<ScanFilter> create() {
        List<ScanFilter> filterList = new LinkedList<>();
        filterList.add(createFilterForFrameA());
        return filterList;
    }

    private ScanFilter createFilterForFrameA() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // A zero-length match prefix accepts service data of any length and content.
        builder.setServiceData(ESTIMOTE_SERVICE_UUID, new byte[0]);
        return builder.build();
    }

    @Override
    public String toString() {
        return "EstimoteTelemetryFilter{}";
    }
}
