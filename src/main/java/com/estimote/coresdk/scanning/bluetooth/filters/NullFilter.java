package com.estimote.coresdk.scanning.bluetooth.filters;

import android.bluetooth.le.ScanFilter;

import java.util.Collections;
import java.util.List;

/**
 * For packet kinds without a hardware filter: contributes no scan filter.
 */
class NullFilter implements HardwareFilter {

  @Override
  public List<ScanFilter> create() {
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    return "NullFilter{}";
  }
}
