/*
 * Keeps the latest packet for each unique key, together with its last-seen time, in a concurrent
 * map. found either refreshes an existing entry or adds a new one. newCycle first removes entries
 * whose age exceeds the expiry window for their packet type, taken from PacketExpirationMap, and
 * then builds a SingleScan from what remains. Expiry settings are passed on to that map, so they
 * apply from the next newCycle on.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketTrackerImpl implements PacketTracker {

  /**
   * Keyed by Packet.getUniqueKey, so repeated sightings of the same key replace the stored packet
   * instead of adding new entries.
   */
  private final ConcurrentHashMap<String, Observation> observations = new ConcurrentHashMap<>();
  private final PacketExpirationMap packetExpirationMap;

  public PacketTrackerImpl() {
    packetExpirationMap = new PacketExpirationMap();
  }

  @Override public void found(Packet packet, long timestamp) {
    findAndUpdateObservation(observations, packet.getUniqueKey(), packet, timestamp);
  }

  @Override public SingleScan newCycle(long nowMillis) {
    // Removal runs before the snapshot, so the returned SingleScan holds no entry older than its
    // expiry window at nowMillis.
    removeExpiredObservations(observations, nowMillis);
    return new SingleScan(observations);
  }

  @Override public void clear() {
    observations.clear();
  }

  private void removeExpiredObservations(Map<String, Observation> observationsMapCopy, long nowMillis) {
    for (Iterator<Map.Entry<String, Observation>> it = observationsMapCopy.entrySet().iterator();
         it.hasNext();) {
      Map.Entry<String, Observation> observation = it.next();
      if (isExpired(nowMillis, observation.getValue())) {
        // The map passed in is the live observations field, so this removes entries from the
        // tracker itself; ConcurrentHashMap iterators tolerate concurrent found calls without
        // throwing.
        it.remove();
      }
    }
  }

  @Override public void setExpirationDelay(PacketType packetType, long expirationTimeMillis) {
    packetExpirationMap.put(packetType, expirationTimeMillis);
  }

  @Override public void notifyNewScanInterval(long scanIntervalMillis) {
    packetExpirationMap.notifyNewScanInterval(scanIntervalMillis);
  }

  private void findAndUpdateObservation(Map<String, Observation> observations, String uniqueId,
      Packet packet, long timestamp) {
    // An existing entry is mutated in place, swapping in the newest packet and time.
    Observation existingObservation = observations.get(uniqueId);
    if (existingObservation != null) {
      existingObservation.update(packet, timestamp);
      return;
    }
    observations.put(uniqueId, new Observation(packet, timestamp));
  }

  private boolean isExpired(long nowMillis, Observation beaconObservation) {
    long expirationTimeMillis = packetExpirationMap.getExpirationTime(beaconObservation.getPacketType());

    // Strictly greater: with a 20000 ms window and last seen at 1000, the entry survives at now
    // 21000 (age 20000) and is removed at 21001.
    return nowMillis - beaconObservation.getLastSeenMillis() > expirationTimeMillis;
  }

  /**
   * Mutable holder of the most recent packet for one key and the time it was last seen.
   */
  static class Observation {
    private Packet packet;
    private Long lastSeenMillis;

    public Observation(Packet packet, Long lastSeenMillis) {
      Preconditions.checkNotNull(packet);
      this.packet = packet;
      this.lastSeenMillis = lastSeenMillis;
    }

    void update(Packet packet, long seenAtMillis) {
      Preconditions.checkNotNull(packet);
      this.packet = packet;
      this.lastSeenMillis = seenAtMillis;
    }

    public PacketType getPacketType() {
      return packet.getPacketType();
    }

    public Object getPacket() {
      return packet;
    }

    public Long getLastSeenMillis() {
      return lastSeenMillis;
    }
  }
}
