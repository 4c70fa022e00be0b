package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): makes marker
 * images from drawable resources.
 */
public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {
  }

  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor();
  }
}
