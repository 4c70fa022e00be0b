/*
 * Holds one immutable set of scan options: scan periods, foreground or background type, whether
 * any region is entered, a filter list, and the factory that turns them into platform
 * ScanSettings. Callers read these values through getters. createScanSettings passes the periods,
 * type and region flag to that factory, along with a batching flag the caller supplies.
 */
package com.estimote.coresdk.scanning.bluetooth.settings;

import android.bluetooth.le.ScanSettings;

import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * Estimote scanner configuration as used internally.
 * @hide
 */
public class EstimoteScanParams {

  private final ScanPeriodData scanPeriods;
  private final ScanType scanType;
  private final FilterList filterList;
  private final ScanSettingsFactory scanSettingsFactory;
  private final boolean isInAnyRegion;

  public EstimoteScanParams(ScanPeriodData scanPeriods, ScanType scanType, boolean isInAnyRegion, FilterList filterList,
                            ScanSettingsFactory scanSettingsFactory) {
    this.scanPeriods = scanPeriods;
    this.scanType = scanType;
    this.isInAnyRegion = isInAnyRegion;
    this.filterList = filterList;
    this.scanSettingsFactory = scanSettingsFactory;
  }

  public ScanPeriodData getScanPeriods() {
    return scanPeriods;
  }

  public ScanType getScanType() {
    return scanType;
  }

  public FilterList getFilterList() {
    return filterList;
  }

  public ScanSettingsFactory getScanSettingsFactory() {
    return scanSettingsFactory;
  }

  public boolean isInAnyRegion() {
    return isInAnyRegion;
  }

  /**
   * Both this check and isBackgroundScan are false when scanType is null.
   */
  public boolean isForegroundScan() {
    return getScanType() == ScanType.FOREGROUND;
  }

  public boolean isBackgroundScan() {
    return getScanType() == ScanType.BACKGROUND;
  }

  public ScanSettings createScanSettings(boolean canDeliverResultsInBatches) {
    return scanSettingsFactory.createScanSettings(getScanPeriods(), getScanType(), isInAnyRegion(), canDeliverResultsInBatches);
  }

  @Override
  public String toString() {
    // The filter list and settings factory are left out of the text.
    return "EstimoteScanParams{" +
        "scanPeriods=" + scanPeriods +
        ", scanType=" + scanType +
        ", isInAnyRegion=" + isInAnyRegion +
        '}';
  }
}
