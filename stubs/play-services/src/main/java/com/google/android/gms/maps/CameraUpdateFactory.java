package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): makes camera
 * moves.
 */
public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  /** Centres the camera on the point and keeps the zoom. */
  public static CameraUpdate newLatLng(LatLng latLng) {
    return new CameraUpdate(latLng, Float.NaN);
  }

  /** Centres the camera on the point at the given zoom level. */
  public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
    return new CameraUpdate(latLng, zoom);
  }
}
