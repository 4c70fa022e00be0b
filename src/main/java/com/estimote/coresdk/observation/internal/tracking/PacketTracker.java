/*
 * Contract for tracking packets across scan cycles: found records sightings, newCycle drops stale
 * packets and returns a snapshot, and the expiry settings control how long each packet type
 * survives unseen.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.recognition.packets.PacketType;

public interface PacketTracker {

  void found(Packet packet, long timestamp);

  SingleScan newCycle(long nowMillis);

  void clear();

  void setExpirationDelay(PacketType packetType, long expirationTimeMillis);

  void notifyNewScanInterval(long scanIntervalMillis);
}
