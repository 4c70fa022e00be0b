/*
 * Each cycle, passes the cycle's location packets to the messenger's location callbacks, sorted
 * from strongest to weakest signal.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LocationPacketObserver implements PacketObserver {

  /**
   * Sorts by descending rssi: for left -55 and right -75 the result is -1, so -55 is placed first;
   * equal values return 0.
   */
  private static final Comparator<EstimoteLocation> RSSI_COMPARATOR = new Comparator<EstimoteLocation>() {
    @Override public int compare(EstimoteLocation left, EstimoteLocation right) {
      return right.rssi < left.rssi ? -1 : (right.rssi == left.rssi ? 0 : 1);
    }
  };

  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
    messenger.invokeLocationCallbacks(getLocation(cycle));
  }

  private List<EstimoteLocation> getLocation(SingleScan cycle) {
    List<EstimoteLocation> locations = cycle.getBeaconsOfType(PacketType.ESTIMOTE_LOCATION);
    Collections.sort(locations, RSSI_COMPARATOR);
    return locations;
  }

}
