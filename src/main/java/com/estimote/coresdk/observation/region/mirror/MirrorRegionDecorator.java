/*
 * Holds a MirrorRegion together with the mirrors matched in the most recent batch.
 * processFoundPackets refills that list, and getSortedBeacons orders it by accuracy computed from
 * each mirror's rssi and measuredPower. Membership comes from the region's device list: a null
 * list admits every mirror, and otherwise the mirror's deviceId must be in the list. Equality
 * follows the wrapped region, so only its identifier counts.
 */
package com.estimote.coresdk.observation.region.mirror;

import com.estimote.coresdk.observation.region.RegionDecorator;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Mirror;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MirrorRegionDecorator extends RegionDecorator {

  private static final Comparator<Mirror> ACCURACY_COMPARATOR = new Comparator<Mirror>() {
    @Override public int compare(Mirror m1, Mirror m2) {
      return Double.compare(RegionUtils.computeAccuracy(m1.rssi, m1.measuredPower), RegionUtils.computeAccuracy(m2.rssi, m2.measuredPower));
    }
  };

  public final MirrorRegion region;
  private final List<Mirror> packets;

  public MirrorRegionDecorator(MirrorRegion region) {
    this.region = region;
    packets = new ArrayList<>();
  }

  /**
   * The parameter shadows the field, so this.packets is the stored list; clearing it first drops
   * the previous batch, and null entries are skipped.
   */
  public final void processFoundPackets(Collection<Mirror> packets) {
    this.packets.clear();

    for (Mirror mirror : packets) {
      if (mirror != null && isPacketInThisRegion(mirror)) {
        this.packets.add(mirror);
      }
    }
  }

  public final boolean isPacketInThisRegion(Mirror mirror) {
    // For example, if a region lists ids A and B, a mirror with deviceId C is excluded; if the
    // region has no list, that mirror is included.
    return region.getDevicesInThisRegion() == null || region.getDevicesInThisRegion().contains(mirror.deviceId);
  }

  /**
   * Sorts in place by ascending accuracy and returns the internal list rather than a new one.
   */
  public final List<Mirror> getSortedBeacons() {
    Collections.sort(packets, ACCURACY_COMPARATOR);
    return packets;
  }

  @Override public String getRegionIdentifier() {
    return region.getIdentifier();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MirrorRegionDecorator that = (MirrorRegionDecorator) o;
    return region != null ? region.equals(that.region) : that.region == null;
  }

  @Override public int hashCode() {
    return region != null ? region.hashCode() : 0;
  }
}
