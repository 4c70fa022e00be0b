package com.google.android.gms.location;

/**
 * Stand-in (the fused location provider needs the Play services app): how often and how exactly
 * locations are wanted. Until a fastest interval is set it is a sixth of the interval.
 */
public final class LocationRequest {
  public static final int PRIORITY_HIGH_ACCURACY = 100;
  public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

  private long interval = 3600000L;
  private long fastestInterval = -1L;
  private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

  private LocationRequest() {
  }

  public static LocationRequest create() {
    return new LocationRequest();
  }

  public long getInterval() {
    return interval;
  }

  public LocationRequest setInterval(long millis) {
    checkInterval(millis);
    interval = millis;
    return this;
  }

  public long getFastestInterval() {
    return fastestInterval < 0 ? interval / 6 : fastestInterval;
  }

  public LocationRequest setFastestInterval(long millis) {
    checkInterval(millis);
    fastestInterval = millis;
    return this;
  }

  public int getPriority() {
    return priority;
  }

  public LocationRequest setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  private static void checkInterval(long millis) {
    if (millis < 0) {
      throw new IllegalArgumentException("invalid interval: " + millis);
    }
  }
}
