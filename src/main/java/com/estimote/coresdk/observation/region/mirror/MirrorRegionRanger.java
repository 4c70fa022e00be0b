/*
 * Ranges mirror regions. On each scan cycle it filters the scanned mirrors for every registered
 * region using the decorator's device-list rule, sorts them strongest RSSI first and hands them to
 * the messenger. Regions live in a HashSet of decorators, so equal identifiers collapse into one
 * entry, and removal matches by identifier. Nothing is kept between cycles.
 */
package com.estimote.coresdk.observation.region.mirror;

import com.estimote.coresdk.observation.region.RegionRanger;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MirrorRegionRanger implements RegionRanger<MirrorRegion, Mirror> {

  private final Set<MirrorRegionDecorator> regions;
  /**
   * Sorts by descending rssi; equal values keep their input order because Collections.sort is
   * stable.
   */
  private static final Comparator<Mirror> RSSI_COMPARATOR = new Comparator<Mirror>() {
    @Override public int compare(Mirror b1, Mirror b2) {
      return b2.rssi < b1.rssi ? -1 : b2.rssi == b1.rssi ? 0 : 1;
    }
  };

  public MirrorRegionRanger() {
    regions = new HashSet<>();
  }

  @Override public void add(MirrorRegion region) {
    regions.add(new MirrorRegionDecorator(region));
  }

  /**
   * Removes only the first region with a matching identifier, and returns false when none matches.
   */
  @Override public boolean removeByRegionId(String regionId) {
    Iterator<MirrorRegionDecorator> iterator = regions.iterator();

    while (iterator.hasNext()) {
      if (regionId.equals(iterator.next().region.getIdentifier())) {
        iterator.remove();
        return true;
      }
    }

    return false;
  }



  /**
   * Every registered region gets a callback each cycle, with an empty list when no mirror matches.
   */
  @Override public void processNewScanCycle(List<Mirror> packets, BeaconServiceMessenger messenger) {
    for (MirrorRegionDecorator regionDecorator : regions) {
      List<Mirror> packetsInRegion = new LinkedList<>();
      for (Mirror packet : packets) {
        if (regionDecorator.isPacketInThisRegion(packet)) {
          packetsInRegion.add(packet);
        }
      }
      Collections.sort(packetsInRegion, RSSI_COMPARATOR);
      messenger.invokeRangingCallbacks(regionDecorator.region, packetsInRegion);
    }
  }

  @Override public boolean isActive() {
    return !regions.isEmpty();
  }

  @Override public void clear() {
    regions.clear();
  }
}
