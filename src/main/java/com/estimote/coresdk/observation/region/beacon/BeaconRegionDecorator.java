/*
 * Wraps a BeaconRegion together with the list of beacons that matched it in the most recent batch.
 * processFoundPackets refills that list, keeping only non-null beacons that pass
 * isBeaconInThisRegion, which defers to RegionUtils. getSortedBeacons then orders the same list by
 * computed accuracy and returns it. Equality and hashing follow the wrapped region alone, so
 * decorators of equal regions count as one entry in a set.
 */
package com.estimote.coresdk.observation.region.beacon;

import com.estimote.coresdk.observation.region.RegionDecorator;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BeaconRegionDecorator extends RegionDecorator {

  /**
   * Sorts in ascending order of RegionUtils.computeAccuracy, so the beacon with the smallest
   * accuracy value comes first.
   */
  private static final Comparator<Beacon> BEACON_ACCURACY_COMPARATOR = new Comparator<Beacon>() {
    @Override public int compare(Beacon b1, Beacon b2) {
      return Double.compare(RegionUtils.computeAccuracy(b1), RegionUtils.computeAccuracy(b2));
    }
  };

  public final BeaconRegion region;
  private final List<Beacon> packets;

  public BeaconRegionDecorator(BeaconRegion region) {
    this.region = region;
    packets = new ArrayList<>();
  }

  public final void processFoundPackets(Collection<Beacon> foundBeacons) {
    // Clearing first means beacons from the previous batch never carry over, and an empty input
    // leaves the list empty.
    packets.clear();

    for (Beacon beacon : foundBeacons) {
      if (beacon != null && isBeaconInThisRegion(beacon)) {
        packets.add(beacon);
      }
    }
  }

  public final boolean isBeaconInThisRegion(Beacon beacon) {
    return RegionUtils.isBeaconInRegion(beacon, region);
  }

  /**
   * Sorts in place and returns the internal list itself, so a later processFoundPackets call
   * changes what an earlier caller holds.
   */
  public final List<Beacon> getSortedBeacons() {
    Collections.sort(packets, BEACON_ACCURACY_COMPARATOR);
    return packets;
  }

  @Override public String getRegionIdentifier() {
    return region.getIdentifier();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BeaconRegionDecorator that = (BeaconRegionDecorator) o;
    return region != null ? region.equals(that.region) : that.region == null;
  }

  @Override public int hashCode() {
    return region != null ? region.hashCode() : 0;
  }
}
