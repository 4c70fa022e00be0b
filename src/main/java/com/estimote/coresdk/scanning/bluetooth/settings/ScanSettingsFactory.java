/*
 * Turns the scan period, the scan type, whether any region is entered and the availability of
 * batching into the platform ScanSettings used when a scan starts.
 */
package com.estimote.coresdk.scanning.bluetooth.settings;

import android.bluetooth.le.ScanSettings;

import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

/**
 * Builds the Android scan settings for the current scan.
 */
public interface ScanSettingsFactory {
  ScanSettings createScanSettings(ScanPeriodData scanPeriodData, ScanType scanType, boolean isInAnyRegion,
                                  boolean isBatchScanAvailable);
}
