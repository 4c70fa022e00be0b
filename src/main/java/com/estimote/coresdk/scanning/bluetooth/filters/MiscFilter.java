package com.estimote.coresdk.scanning.bluetooth.filters;

/**
 * Filters not tied to one packet type or region.
 */
public enum MiscFilter {
  /**
   * Devices advertising under the beacons' name.
   */
  ALL_ESTIMOTE_BEACONS,
  /**
   * Any service data under the vendor's service UUID.
   */
  ALL_ESTIMOTE_SERVICES
}
