/*
 * Contract for a scanning session that combines three kinds of work over one packet stream:
 * observing packet types, monitoring regions and ranging regions. The scanner drives it by calling
 * onFound for each packet and onScanCycleCompleted at the end of each cycle. getFilterList reports
 * the scan filters built from whatever is currently registered.
 */
package com.estimote.coresdk.observation.internal.module;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

public interface ObservationModule {

  boolean isActive();

  void setRegionExitExpiration(long milliseconds);

  boolean isObserving();

  void setObserving(PacketType packetType);

  void removeObserving(PacketType packetType);

  boolean isMonitoring();

  void setMonitoring(BeaconRegion beaconRegion);

  void setMonitoring(MirrorRegion mirrorRegion);

  /**
   * One identifier string covers both beacon and mirror regions, so removal does not say which
   * kind of region it targets.
   */
  void removeMonitoring(String regionIdentifier);

  boolean isInsideAnyRegion();

  boolean isRanging();

  void setRanging(BeaconRegion beaconRegion);

  void setRanging(MirrorRegion mirrorRegion);

  void removeRanging(String regionIdentifier);

  FilterList getFilterList();

  void setScanPeriods(ScanPeriodData scanPeriodData);

  void stopAll();

  void destroy();

  void onFound(Packet packet, long foundAtUptimeMillis);

  void onScanCycleCompleted();

}
