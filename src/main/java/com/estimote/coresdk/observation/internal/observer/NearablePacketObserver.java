/*
 * Keeps the nearables seen in the most recent cycle, filling gaps in each new reading from the
 * previous one. Each cycle it sends the whole kept set to the messenger's nearable callbacks,
 * strongest signal first.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NearablePacketObserver implements PacketObserver {

  public static final String UNKNOWN = "Unknown";
  private static final Comparator<Nearable> RSSI_COMPARATOR = new Comparator<Nearable>() {
    @Override public int compare(Nearable nearable, Nearable compareToNearable) {
      return compareToNearable.rssi < nearable.rssi ? -1 : (compareToNearable.rssi == nearable.rssi ? 0 : 1);
    }
  };

  /**
   * Holds the nearables from the last cycle, keyed by identifier. It is rebuilt on every merge, so
   * a nearable missing from a cycle is dropped and its carried-over values are lost.
   */
  private final Map<String, Nearable> processedNearables = new HashMap<>();
  private final AnalyticsManager analyticsManager;

  public NearablePacketObserver(AnalyticsManager analyticsManager) {
    this.analyticsManager = analyticsManager;
  }

  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
    messenger.invokeNearableCallbacks(getNearable(cycle));
  }

  /**
   * The result is taken from the merged map rather than the raw packets, so it contains one entry
   * per identifier.
   */
  private List<Nearable> getNearable(SingleScan cycle) {
    List<Nearable> nearables = cycle.getBeaconsOfType(PacketType.NEARABLE);

    merge(nearables);

    List<Nearable> listToSort = new ArrayList<>(processedNearables.values());
    Collections.sort(listToSort, RSSI_COMPARATOR);
    return listToSort;
  }

  /**
   * Both checks compare against the previous cycle's map, not against earlier entries of the same
   * cycle. When one identifier appears twice in a cycle, the later entry replaces the earlier one
   * in the cache.
   */
  public void merge(List<Nearable> nearables) {
    Map<String, Nearable> cache = new HashMap<>();
    for (Nearable currentNearable : nearables) {
      if (!processedNearables.containsKey(currentNearable.identifier)) {
        cache.put(currentNearable.identifier, currentNearable);
      } else {
        Nearable previousNearable = processedNearables.get(currentNearable.identifier);
        Nearable mergedNearable = new Nearable(
            currentNearable.identifier,
            currentNearable.beaconRegion,
            currentNearable.firmwareState,
            currentNearable.hardwareVersion,
            // If current response does not contain firmware version, merge it from previous response
            UNKNOWN.equals(currentNearable.firmwareVersion) ? previousNearable.firmwareVersion : currentNearable.firmwareVersion,
            currentNearable.bootloaderVersion,
            currentNearable.temperature,
            currentNearable.timestamp,
            currentNearable.rssi,
            currentNearable.isMoving,
            currentNearable.xAcceleration,
            currentNearable.yAcceleration,
            currentNearable.zAcceleration,
            currentNearable.currentMotionStateDuration,
            currentNearable.lastMotionStateDuration,
            // If current response does not contain battery level, merge it from previous response
            currentNearable.batteryLevel == Nearable.BatteryLevel.UNKNOWN ? previousNearable.batteryLevel : currentNearable.batteryLevel,
            currentNearable.power
        );
        // type and color are not constructor arguments, so they are copied from the current
        // reading after construction.
        mergedNearable.type = currentNearable.type;
        mergedNearable.color = currentNearable.color;

        cache.put(mergedNearable.identifier, mergedNearable);
      }
    }

    // Replacing the whole map, rather than updating it, is what limits the kept set to nearables
    // present in this cycle.
    processedNearables.clear();
    processedNearables.putAll(cache);
  }

}
