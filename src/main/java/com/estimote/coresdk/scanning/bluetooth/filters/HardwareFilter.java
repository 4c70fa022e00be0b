package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import java.util.List;

/**
 * Source of the scan filters for one kind of packet or region. An empty list adds no filter.
 */
public interface HardwareFilter {
  List<ScanFilter> create();
}
