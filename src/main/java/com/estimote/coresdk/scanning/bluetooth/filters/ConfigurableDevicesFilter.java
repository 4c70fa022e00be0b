/*
 * Builds three independent scan filters, one for each service UUID listed below. The scanner
 * reports a device that advertises any one of these services. No packet contents are checked, so
 * every frame type sent under these UUIDs gets through. The class keeps no state, so create()
 * returns an equal new list on each call.
 */
package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Filter for Configurable Estimote beacons (ignores packet types).
 * It filters for intrestings Service UUID only.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConfigurableDevicesFilter implements HardwareFilter {

    /**
     * Estimote service UUID
     */
    private final static ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));
    /**
     * BLE Standard service UUID
     */
    private final static ParcelUuid OLD_PROXIMITY_UUID = new ParcelUuid(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
    /**
     * Eddystone service UUID
     */
    private final static ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    @Override
    public List<ScanFilter> create() {
        List<ScanFilter> finalList = new LinkedList<>();
        // Each UUID needs a filter of its own. A single filter given all three would require a
        // device to match all of them at once.
        finalList.add(new ScanFilter.Builder()
                .setServiceUuid(ESTIMOTE_SERVICE_UUID).build());
        finalList.add(new ScanFilter.Builder()
                .setServiceUuid(OLD_PROXIMITY_UUID).build());
        finalList.add(new ScanFilter.Builder()
                .setServiceUuid(EDDYSTONE_SERVICE_UUID).build());
        return finalList;
    }

    @Override
    public String toString() {
        return "ConfigurableDevicesFilter{}";
    }
}
