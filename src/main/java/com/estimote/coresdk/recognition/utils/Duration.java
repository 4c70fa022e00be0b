package com.estimote.coresdk.recognition.utils;

import java.util.concurrent.TimeUnit;

/**
 * A count of time units as a device reports it, e.g. 5 MINUTES.
 */
public class Duration {

  public final TimeUnit unit;
  public final long value;

  public Duration(TimeUnit unit, long value) {
    this.unit = unit;
    this.value = value;
  }

  @Override
  public String toString() {
    return value + " " + unit;
  }
}
