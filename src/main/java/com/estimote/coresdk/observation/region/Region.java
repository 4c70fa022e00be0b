package com.estimote.coresdk.observation.region;

/**
 * A set of devices to range or monitor, named by an identifier unique among the caller's regions.
 */
public interface Region {
  String getIdentifier();
}
