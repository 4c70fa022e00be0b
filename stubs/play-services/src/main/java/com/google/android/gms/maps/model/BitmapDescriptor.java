package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): the image of
 * a marker.
 */
public final class BitmapDescriptor {
  BitmapDescriptor() {
  }
}
