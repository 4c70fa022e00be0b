package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): the image of
 * a marker, kept as the drawable resource it was made from.
 */
public final class BitmapDescriptor {
  private final int resourceId;

  BitmapDescriptor(int resourceId) {
    this.resourceId = resourceId;
  }

  /** The drawable resource this image was made from (stand-in only, for tests). */
  public int getResourceId() {
    return resourceId;
  }
}
