/*
 * Keeps the beacon regions being ranged and, on each scan cycle, reports to every region the
 * scanned beacons it matches, strongest signal first. Regions are wrapped in decorators held in a
 * HashSet, so adding a region equal to one already present keeps a single entry. Each cycle builds
 * a fresh list per region instead of using the decorator's stored list. When analytics is enabled,
 * it also records one event per reported beacon together with its computed proximity.
 */
package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.region.RegionRanger;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BeaconRegionRanger implements RegionRanger<BeaconRegion, Beacon> {

  private final Set<BeaconRegionDecorator> regions;
  private final AnalyticsManager analyticsManager;
  /**
   * Descending by RSSI: given -60 and -75, -60 sorts first because the larger value is the
   * stronger signal.
   */
  private static final Comparator<Beacon> RSSI_COMPARATOR = new Comparator<Beacon>() {
    @Override public int compare(Beacon b1, Beacon b2) {
      return b2.getRssi() < b1.getRssi() ? -1 : b2.getRssi() == b1.getRssi() ? 0 : 1;
    }
  };

  public BeaconRegionRanger(AnalyticsManager analyticsManager) {
    this.analyticsManager = analyticsManager;
    regions = new HashSet<>();
  }

  @Override public void add(BeaconRegion region) {
    regions.add(new BeaconRegionDecorator(region));
  }

  /**
   * Removes only the first region whose identifier matches and returns false when none does; a
   * null regionId throws once the set is non-empty.
   */
  @Override public boolean removeByRegionId(String regionId) {
    Iterator<BeaconRegionDecorator> iterator = regions.iterator();

    while (iterator.hasNext()) {
      if (regionId.equals(iterator.next().region.getIdentifier())) {
        iterator.remove();
        return true;
      }
    }

    return false;
  }

  @Override public void processNewScanCycle(List<Beacon> beacons, BeaconServiceMessenger messenger) {
    for (BeaconRegionDecorator regionDecorator : regions) {
      // Regions with no matching beacon still get a ranging callback, with an empty list.
      List<Beacon> beaconsInRegion = new LinkedList<>();
      for (Beacon beacon : beacons) {
        if (regionDecorator.isBeaconInThisRegion(beacon)) {
          beaconsInRegion.add(beacon);
        }
      }
      Collections.sort(beaconsInRegion, RSSI_COMPARATOR);
      messenger.invokeRangingCallbacks(regionDecorator.region, beaconsInRegion);

      if (analyticsManager != null) {
        for (Beacon beacon : beaconsInRegion) {
          analyticsManager.generateEvent(beacon, RegionUtils.computeProximity(beacon));
        }
      }
    }
  }

  @Override public boolean isActive() {
    return !regions.isEmpty();
  }

  @Override public void clear() {
    regions.clear();
  }
}
