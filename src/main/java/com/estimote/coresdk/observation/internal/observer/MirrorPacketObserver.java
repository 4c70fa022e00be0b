/*
 * Each cycle, passes the cycle's MIRROR packets to the messenger's mirror callbacks, strongest
 * signal first.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MirrorPacketObserver implements PacketObserver {

  private static final Comparator<Mirror> RSSI_COMPARATOR = new Comparator<Mirror>() {
    @Override public int compare(Mirror left, Mirror right) {
      return right.rssi < left.rssi ? -1 : (right.rssi == left.rssi ? 0 : 1);
    }
  };

  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
    messenger.invokeMirrorCallbacks(getMirrors(cycle));
  }

  /**
   * Sorts the list returned by the cycle in place, in descending rssi order, and passes that same
   * list on.
   */
  private List<Mirror> getMirrors(SingleScan cycle) {
    List<Mirror> mirrors = cycle.getBeaconsOfType(PacketType.MIRROR);
    Collections.sort(mirrors, RSSI_COMPARATOR);
    return mirrors;
  }

}
