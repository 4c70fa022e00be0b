package com.estimote.coresdk.observation.region;

/**
 * Keeps the inside/outside state of one monitored region. A region is entered when a matching
 * packet is first seen and exited once no matching packet has been seen for longer than the exit
 * expiration.
 */
public abstract class RegionDecorator {

  private boolean inside;
  private long lastSeenMillis;

  public abstract String getRegionIdentifier();

  /**
   * True while entered and a matching packet was seen within exitExpiration of now.
   */
  public boolean isInside(long now, long exitExpiration) {
    return inside && now - lastSeenMillis <= exitExpiration;
  }

  /**
   * Records a sighting; returns true only for the sighting that enters the region.
   */
  public boolean markAsSeen(long now) {
    lastSeenMillis = now;
    if (!inside) {
      inside = true;
      return true;
    }
    return false;
  }

  /**
   * Returns true once, on the first call after the region has gone unseen for longer than
   * exitExpiration; the region then counts as outside until it is seen again.
   */
  public boolean didJustExit(long now, long exitExpiration) {
    if (inside && now - lastSeenMillis > exitExpiration) {
      inside = false;
      return true;
    }
    return false;
  }
}
