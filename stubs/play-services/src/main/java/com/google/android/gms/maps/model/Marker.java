package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): a marker on
 * a map, made from its options; remove() takes it off the map that holds it.
 */
public final class Marker {
  private final MarkerOptions options;
  private final List<Marker> map;

  /** Made by the map, which keeps its markers in the given list. */
  public Marker(MarkerOptions options, List<Marker> map) {
    this.options = options;
    this.map = map;
  }

  public LatLng getPosition() {
    return options.getPosition();
  }

  public void remove() {
    map.remove(this);
  }
}
