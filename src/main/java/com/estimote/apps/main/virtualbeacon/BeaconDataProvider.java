/*
 * Contract for anything that appends its frame to a shared advertisement builder.
 */
package com.estimote.apps.main.virtualbeacon;

import android.bluetooth.le.AdvertiseData;

public interface BeaconDataProvider {
    void getAdvertisementData(AdvertiseData.Builder dataBuilder, TelemetryData telemetry);
}
