package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in (see GoogleAnalytics): keeps the tracker's configuration. */
public class Tracker {
  private final Map<String, String> values = new HashMap<>();

  void set(String key, String value) {
    values.put(key, value);
  }
}
