package com.estimote.coresdk.recognition.internal.estimators.caches;

public enum CacheType {
  /**
   * One estimator per device, dropped after the device goes unseen.
   */
  SIMPLE_CACHE,
  /**
   * No state: raw readings are returned.
   */
  NO_CACHE
}
