package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): where the
 * camera of a map points and how far it is zoomed in.
 */
public final class CameraPosition {
  public final LatLng target;
  public final float zoom;

  public CameraPosition(LatLng target, float zoom) {
    this.target = target;
    this.zoom = zoom;
  }

  @Override public String toString() {
    return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
  }
}
