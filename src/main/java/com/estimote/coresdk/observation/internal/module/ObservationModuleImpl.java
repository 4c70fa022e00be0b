/*
 * Coordinates one scanning session. Each packet from onFound is recorded in a PacketTrackerImpl.
 * At the end of each cycle the tracker produces a SingleScan, which goes in turn to the packet
 * observer chain, the beacon and mirror rangers and the beacon and mirror monitors, and each of
 * these reports through the shared BeaconServiceMessenger. Every call that sets or removes
 * observing, monitoring or ranging also updates the FilterManager, and getFilterList turns its
 * contents into scan filters.
 */
package com.estimote.coresdk.observation.internal.module;

import android.os.Build;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.internal.observer.PacketObserverChain;
import com.estimote.coresdk.observation.internal.observer.PacketObserverChainImpl;
import com.estimote.coresdk.observation.internal.observer.PacketObserverFactory;
import com.estimote.coresdk.observation.internal.tracking.PacketTrackerImpl;
import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.observation.region.RegionMonitor;
import com.estimote.coresdk.observation.region.RegionRanger;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.beacon.BeaconRegionDecorator;
import com.estimote.coresdk.observation.region.beacon.BeaconRegionMonitor;
import com.estimote.coresdk.observation.region.beacon.BeaconRegionRanger;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegionDecorator;
import com.estimote.coresdk.observation.region.mirror.MirrorRegionMonitor;
import com.estimote.coresdk.observation.region.mirror.MirrorRegionRanger;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterFactoryImpl;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterManager;
import com.estimote.coresdk.scanning.bluetooth.filters.FilterManagerFactory;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.List;

class ObservationModuleImpl implements ObservationModule {

  private static final boolean DBG = false;

  /**
   * Shared with both region monitors and used to timestamp each completed cycle in elapsed
   * realtime.
   */
  private final SystemTime timer;

  private final BeaconServiceMessenger messenger;
  private final PacketObserverChain packetObserverChain;
  private final PacketTrackerImpl packetTracker;
  private final RegionMonitor<BeaconRegionDecorator, Beacon> beaconMonitor;
  private final RegionMonitor<MirrorRegionDecorator, Mirror> mirrorMonitor;
  private final RegionRanger<BeaconRegion, Beacon> beaconRanger;
  private final RegionRanger<MirrorRegion, Mirror> mirrorRanger;

  private final FilterManager filterManager;

  ObservationModuleImpl(AnalyticsManager analyticsManager, BeaconServiceMessenger beaconServiceMessenger,
                        SystemTime timer) {
    this.messenger = beaconServiceMessenger;
    this.timer = timer;
    packetTracker = new PacketTrackerImpl();
    packetObserverChain = new PacketObserverChainImpl(new PacketObserverFactory(), analyticsManager);
    beaconMonitor = new BeaconRegionMonitor(this.timer, analyticsManager);
    mirrorMonitor = new MirrorRegionMonitor(this.timer);
    beaconRanger = new BeaconRegionRanger(analyticsManager);
    mirrorRanger = new MirrorRegionRanger();
    // The filter manager implementation is picked from the running Android API level.
    filterManager = new FilterManagerFactory().getFilterManagerForAndroidVersion(Build.VERSION.SDK_INT,
        new FilterFactoryImpl());
  }

  @Override public void destroy() {
  }

  /**
   * Every packet type is recorded for the cycle snapshot, but only Beacon and Mirror packets are
   * also checked against the monitors here, so region entry is evaluated per packet rather than
   * once per cycle.
   */
  @Override public void onFound(Packet packet, long foundAtUptimeMillis) {
    packetTracker.found(packet, foundAtUptimeMillis);

    if (packet instanceof Beacon) {
      Beacon b = (Beacon) packet;
      beaconMonitor.processEnteredRegions(b, messenger);
    } else if (packet instanceof Mirror) {
      Mirror m = (Mirror) packet;
      mirrorMonitor.processEnteredRegions(m, messenger);
    }
  }

  @Override public void onScanCycleCompleted() {
    // Closes the current cycle at the elapsed-realtime timestamp and hands its collected packets
    // back as a SingleScan.
    SingleScan cycle = packetTracker.newCycle(timer.getElapsedRealtime());

    packetObserverChain.process(cycle, messenger);

    // Ranger and monitor get the same IBEACON list; packets of other beacon types in the cycle
    // never reach region processing.
    List<Beacon> beaconsPackets = cycle.getBeaconsOfType(PacketType.IBEACON);
    beaconRanger.processNewScanCycle(beaconsPackets, messenger);
    beaconMonitor.processNewScanCycle(beaconsPackets, messenger);

    // The raw List cast lets the result serve as List<Mirror>, which holds only while every MIRROR
    // entry is a Mirror.
    List<Mirror> mirrorPackets = (List) cycle.getBeaconsOfType(PacketType.MIRROR);
    mirrorRanger.processNewScanCycle(mirrorPackets, messenger);
    mirrorMonitor.processNewScanCycle(mirrorPackets, messenger);
  }

  @Override public boolean isActive() {
    return isMonitoring() || isRanging() || isObserving();
  }

  /**
   * Only the beacon monitor receives this expiration; mirror region exits do not use it.
   */
  @Override public void setRegionExitExpiration(long milliseconds) {
    beaconMonitor.setRegionExitExpiration(milliseconds);
  }

  @Override public boolean isObserving() {
    return packetObserverChain.isObserving();
  }

  /**
   * Adds both an observer and a scan filter for the type. Calling it again for the same type
   * replaces the observer, so any per-cycle state the old one held is lost.
   */
  @Override public void setObserving(PacketType packetType) {
    packetObserverChain.add(packetType);
    filterManager.addFilter(packetType);
  }

  @Override public void removeObserving(PacketType packetType) {
    packetObserverChain.remove(packetType);
    filterManager.removeFilter(packetType);
  }

  @Override public boolean isMonitoring() {
    return beaconMonitor.isActive() || mirrorMonitor.isActive();
  }

  /**
   * The monitor stores a decorator that wraps the region, while the filter is keyed on the bare
   * region.
   */
  @Override public void setMonitoring(BeaconRegion beaconRegion) {
    beaconMonitor.add(new BeaconRegionDecorator(beaconRegion));
    filterManager.addFilter(beaconRegion);
  }

  @Override public void setMonitoring(MirrorRegion mirrorRegion) {
    mirrorMonitor.add(new MirrorRegionDecorator(mirrorRegion));
    filterManager.addFilter(mirrorRegion);
  }

  /**
   * Both monitors are asked to remove the id because either kind of region may carry it. The
   * filter for the id is dropped only once no beacon or mirror region is monitored; while any
   * other region is still monitored, the filter stays.
   */
  @Override public void removeMonitoring(String regionIdentifier) {
    beaconMonitor.removeByRegionId(regionIdentifier);
    mirrorMonitor.removeByRegionId(regionIdentifier);
    if (!isMonitoring()) {
      filterManager.removeFilter(regionIdentifier);
    }
  }

  @Override public boolean isInsideAnyRegion() {
    return beaconMonitor.isInsideAnyRegion() || mirrorMonitor.isInsideAnyRegion();
  }

  @Override public boolean isRanging() {
    return beaconRanger.isActive() || mirrorRanger.isActive();
  }

  @Override public void setRanging(BeaconRegion beaconRegion) {
    beaconRanger.add(beaconRegion);
    filterManager.addFilter(beaconRegion);
  }

  @Override public void setRanging(MirrorRegion mirrorRegion) {
    mirrorRanger.add(mirrorRegion);
    filterManager.addFilter(mirrorRegion);
  }

  /**
   * Follows the same rule as removeMonitoring: the filter is removed only when neither ranger has
   * any region left.
   */
  @Override public void removeRanging(String regionIdentifier) {
    beaconRanger.removeByRegionId(regionIdentifier);
    mirrorRanger.removeByRegionId(regionIdentifier);
    if (!isRanging()) {
      filterManager.removeFilter(regionIdentifier);
    }
  }

  /**
   * Builds a fresh list from every filter added so far by observing, monitoring and ranging.
   */
  @Override public FilterList getFilterList() {
    return filterManager.createScanFiltersList();
  }

  @Override public void setScanPeriods(ScanPeriodData scanPeriodData) {
    // Only the scan period length is passed to the tracker; no other field of ScanPeriodData is
    // read here.
    packetTracker.notifyNewScanInterval(scanPeriodData.scanPeriodMillis);
  }

  /**
   * Clears observers, monitors and rangers, but leaves every filter registered in filterManager.
   */
  @Override public void stopAll() {
    packetObserverChain.clear();
    beaconMonitor.clear();
    mirrorMonitor.clear();
    beaconRanger.clear();
    mirrorRanger.clear();
  }

}
