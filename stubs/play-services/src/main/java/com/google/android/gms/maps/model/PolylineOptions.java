package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): the points,
 * colour and start cap of a line to add to a map.
 */
public final class PolylineOptions {
  private final List<LatLng> points = new ArrayList<>();
  private int color = 0xff000000;
  private Cap startCap;

  public PolylineOptions() {
  }

  public PolylineOptions add(LatLng... points) {
    this.points.addAll(Arrays.asList(points));
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }

  public PolylineOptions startCap(Cap startCap) {
    this.startCap = startCap;
    return this;
  }

  public List<LatLng> getPoints() {
    return Collections.unmodifiableList(points);
  }

  public int getColor() {
    return color;
  }

  public Cap getStartCap() {
    return startCap;
  }
}
