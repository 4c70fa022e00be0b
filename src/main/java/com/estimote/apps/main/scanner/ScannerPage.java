/*
 * Callback contract for a scanner page that is told about found beacons and about scanning
 * starting and stopping.
 */
package com.estimote.apps.main.scanner;

import com.estimote.apps.main.scanner.model.GenericBeacon;

import java.util.List;

public interface ScannerPage {

  void onBeaconsFound(List<GenericBeacon> beacons, boolean showResolvableDevices);

  void onScanStart();

  void onScanStop();
}
