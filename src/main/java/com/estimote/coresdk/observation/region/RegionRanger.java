/*
 * Contract for ranging regions: add regions or remove them by id, check whether any are
 * registered, and process each scan cycle's packets against them.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.List;

public interface RegionRanger<T extends Region, E extends Packet> {
  void add(T region);

  boolean isActive();

  boolean removeByRegionId(String regionId);

  void processNewScanCycle(List<E> packets, BeaconServiceMessenger messenger);

  void clear();
}
