/*
 * Contract for monitoring regions: regions are added or removed by id, entries are detected per
 * packet, exits are detected per scan cycle using a configurable exit expiration, and
 * isInsideAnyRegion reports current presence.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.List;

public interface RegionMonitor<T extends RegionDecorator, E extends Packet> {

  void add(T region);

  boolean isActive();

  boolean removeByRegionId(String regionId);

  boolean isInsideAnyRegion();

  void processNewScanCycle(List<E> packets, BeaconServiceMessenger messenger);

  void processEnteredRegions(E packet, BeaconServiceMessenger messenger);

  void clear();

  void setRegionExitExpiration(long durationMillis);
}
