/*
 * A snapshot of one scan cycle, with packets grouped into lists by PacketType. The tracker-facing
 * constructor creates an empty list for every type and then files each observation's packet under
 * its type. getBeaconsOfType returns the stored list itself, unchecked-cast to the caller's
 * element type, or an immutable empty list when the map has no entry for that type.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SingleScan {

  public final Map<PacketType, List> beacons;

  public SingleScan(ConcurrentHashMap<String, PacketTrackerImpl.Observation> observationsMapCopy) {
    beacons = new HashMap<>();
    // Seeding every type means the add below never meets a null list, and every type yields a list
    // even when it had no packets.
    for (PacketType type : PacketType.values()) {
      beacons.put(type, new ArrayList());
    }
    for (PacketTrackerImpl.Observation observation : observationsMapCopy.values()) {
      beacons.get(observation.getPacketType()).add(observation.getPacket());
    }
  }

  public SingleScan(Map<PacketType, List> beacons) {
    this.beacons = beacons;
  }

  public <T> List<T> getBeaconsOfType(PacketType packetType) {
    // The fallback is reached only through the second constructor, when the given map lacks that
    // type.
    return beacons.get(packetType) != null ? beacons.get(packetType) : Collections.<T>emptyList();
  }
}
