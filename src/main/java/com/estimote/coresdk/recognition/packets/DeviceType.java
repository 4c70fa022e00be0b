package com.estimote.coresdk.recognition.packets;

/**
 * Types of ConfigurableDevice.
 */
public enum DeviceType {
  /**
   * Estimote Location Beacon.
   */
  LOCATION_BEACON,

  /**
   * Estimote Proximity Beacon.
   */
  PROXIMITY_BEACON,

  /**
   * Estimote LTE Beacon.
   */
  LTE_BEACON,

  /**
   * Estimote Nearable.
   */
  NEARABLE,


  /**
   * Estimote Mirror.
   */
  MIRROR
}
