/*
 * Declares the scan control calls made by the service side: scan periods and timing settings,
 * start and stop of monitoring, ranging and packet observation, and the lifecycle calls.
 * EstimoteScanningStack implements it.
 */
package com.estimote.coresdk.service;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

interface ScanningStack {

  void setForegroundScanPeriod(ScanPeriodData scanPeriodData);

  void setBackgroundScanPeriod(ScanPeriodData scanPeriodData);

  void setRegionExitExpiration(long regionExitExpirationTimeout);

  void setScanRequestDelay(long scanRequestDelay);

  boolean isMonitoring();

  void startMonitoring(BeaconRegion region);

  void startMonitoring(MirrorRegion region);

  /**
   * Stop calls take the region identifier string rather than the region object.
   */
  void stopMonitoring(String regionId);

  boolean isRanging();

  void startRanging(BeaconRegion region);

  void startRanging(MirrorRegion region);

  void stopRanging(String regionId);

  boolean isObserving();

  void startObserving(PacketType packetType);

  void stopObserving(PacketType packetType);

  boolean isActive();

  void stopAll();

  void wakeup();

  void destroy();

  void pause();

  void resume();

}
