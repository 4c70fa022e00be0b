package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): the points of
 * a line to add to a map; its colour and start cap change nothing that the map shows.
 */
public final class PolylineOptions {
  private final List<LatLng> points = new ArrayList<>();

  public PolylineOptions() {
  }

  public PolylineOptions add(LatLng... points) {
    this.points.addAll(Arrays.asList(points));
    return this;
  }

  public PolylineOptions color(int color) {
    return this;
  }

  public PolylineOptions startCap(Cap startCap) {
    return this;
  }

  public List<LatLng> getPoints() {
    return Collections.unmodifiableList(points);
  }
}
