/*
 * Adapts the generic region monitor to beacon regions by handing membership checks and per-batch
 * filtering to BeaconRegionDecorator. On enter or exit it sends the decorator's accuracy-sorted
 * beacon list to the messenger. When an analytics manager was supplied, it then passes the same
 * list to that manager, tagged ENTER or EXIT. The base class receives the time source and decides
 * when these hooks run.
 */
package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.region.AbstractRegionMonitor;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.List;
import java.util.Set;

public class BeaconRegionMonitor extends AbstractRegionMonitor<BeaconRegionDecorator, Beacon> {

  /**
   * May be null; both callbacks check it before use, so analytics is optional.
   */
  private final AnalyticsManager analyticsManager;

  public BeaconRegionMonitor(SystemTime systemTime, AnalyticsManager analyticsManager) {
    super(systemTime);
    this.analyticsManager = analyticsManager;
  }

  @Override protected boolean isPacketInRegion(Beacon foundBeacon,
                                               BeaconRegionDecorator regionDecorator) {
    return regionDecorator.isBeaconInThisRegion(foundBeacon);
  }

  @Override protected void processFoundPacketsInRegion(BeaconRegionDecorator regionDecorator,
                                          Set<Beacon> foundBeacons) {
    regionDecorator.processFoundPackets(foundBeacons);
  }

  @Override protected void invokeEnterRegionCallbacks(BeaconRegionDecorator regionDecorator,
                                                   BeaconServiceMessenger messenger) {
    // The list is the decorator's own, filled by the last processFoundPacketsInRegion call for
    // this region, so the callback carries whatever that batch matched.
    List<Beacon> beacons = regionDecorator.getSortedBeacons();
    messenger.invokeEnterRegionCallbacks(regionDecorator.region, beacons);

    if (analyticsManager != null) {
      analyticsManager.generateEvents(beacons, EventType.ENTER);
    }
  }

  @Override protected void invokeExitRegionCallbacks(BeaconRegionDecorator regionDecorator,
                                                  BeaconServiceMessenger messenger) {
    // Exit reports the same stored list, so it holds the beacons from the last processed batch
    // rather than the beacons that left.
    List<Beacon> beacons = regionDecorator.getSortedBeacons();
    messenger.invokeExitRegionCallbacks(regionDecorator.region, beacons);

    if (analyticsManager != null) {
      analyticsManager.generateEvents(beacons, EventType.EXIT);
    }
  }
}
