package com.estimote.coresdk.scanning.bluetooth.filters;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Passes every advertisement with service data under the vendor's FE9A UUID (location, telemetry,
 * mirror and connectivity frames alike).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class EstimoteServiceFilter implements HardwareFilter {

  private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

  @Override
  public List<ScanFilter> create() {
    return Collections.singletonList(new ScanFilter.Builder()
        .setServiceData(ESTIMOTE_SERVICE_UUID, new byte[0])
        .build());
  }

  @Override
  public String toString() {
    return "EstimoteServiceFilter{}";
  }
}
