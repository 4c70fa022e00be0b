/*
 * Holds the expiry window for each packet type, which decides how long a tracked packet may go
 * unseen before it is dropped. Eddystone telemetry starts at 100 s, Estimote telemetry follows the
 * latest scan interval, put overrides any type, and any type without an entry falls back to 20 s.
 */
package com.estimote.coresdk.observation.internal.tracking;

import com.estimote.coresdk.recognition.packets.PacketType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class PacketExpirationMap {

  private static final long DEFAULT_TELEMETRY_EXPIRATION_MILLIS = TimeUnit.SECONDS.toMillis(100);
  private static final long DEFAULT_EXPIRATION_MILLIS = TimeUnit.SECONDS.toMillis(20);

  private final Map<PacketType, Long> packetExpirations = new HashMap<>();

  public PacketExpirationMap() {
    packetExpirations.put(PacketType.EDDYSTONE_TELEMETRY, DEFAULT_TELEMETRY_EXPIRATION_MILLIS);
  }

  public void put(PacketType packetType, long timeMillis) {
    packetExpirations.put(packetType, timeMillis );
  }

  public void notifyNewScanInterval(long scanIntervalMillis) {
    // Estimote telemetry expires after exactly one scan interval, so it is dropped unless seen
    // again within it; this also overwrites any value set through put.
    packetExpirations.put(PacketType.ESTIMOTE_TELEMETRY, scanIntervalMillis);
  }

  public long getExpirationTime(PacketType packetType) {
    if(packetExpirations.containsKey(packetType)) {
      return packetExpirations.get(packetType);
    } else {
      return DEFAULT_EXPIRATION_MILLIS;
    }
  }
}
