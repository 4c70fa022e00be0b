package com.estimote.coresdk.observation.utils;

/**
 * Rough distance class of a device, see RegionUtils.proximityFromAccuracy.
 */
public enum Proximity {
  UNKNOWN,
  IMMEDIATE,
  NEAR,
  FAR
}
