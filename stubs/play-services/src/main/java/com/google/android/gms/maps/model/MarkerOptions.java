package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): the position,
 * anchor and image of a marker to add to a map.
 */
public final class MarkerOptions {
  private LatLng position;
  private float anchorU = 0.5f;
  private float anchorV = 1.0f;
  private BitmapDescriptor icon;

  public MarkerOptions() {
  }

  public MarkerOptions position(LatLng position) {
    if (position == null) {
      throw new IllegalArgumentException("latlng cannot be null - a position is required.");
    }
    this.position = position;
    return this;
  }

  public MarkerOptions anchor(float u, float v) {
    this.anchorU = u;
    this.anchorV = v;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }

  public LatLng getPosition() {
    return position;
  }

  public float getAnchorU() {
    return anchorU;
  }

  public float getAnchorV() {
    return anchorV;
  }

  public BitmapDescriptor getIcon() {
    return icon;
  }
}
