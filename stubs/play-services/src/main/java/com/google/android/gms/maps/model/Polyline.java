package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): a line on a
 * map, made from its options.
 */
public final class Polyline {
  private final PolylineOptions options;

  /** Made by the map it is added to. */
  public Polyline(PolylineOptions options) {
    this.options = options;
  }

  public List<LatLng> getPoints() {
    return options.getPoints();
  }
}
