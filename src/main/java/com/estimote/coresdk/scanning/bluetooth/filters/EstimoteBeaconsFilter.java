/*
 * Yields one scan filter that passes only devices whose advertised name is exactly "EST". A longer
 * or differently cased name does not match.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;

import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteBeaconsFilter implements HardwareFilter {

    @Override
    public List<ScanFilter> create() {
        List<ScanFilter> filterList = new LinkedList<>();
        filterList.add(new ScanFilter.Builder().setDeviceName("EST").build());
        return filterList;
    }

    @Override
    public String toString() {
        return "EstimoteBeaconsFilter{}";
    }
}
