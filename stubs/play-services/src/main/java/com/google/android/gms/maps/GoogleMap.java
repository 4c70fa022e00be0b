package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): a map that
 * draws nothing but keeps the markers and lines it is given, so a test can read them. Camera moves
 * and styles change nothing that it shows.
 */
public final class GoogleMap {
  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();

  GoogleMap() {
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options, markers);
    markers.add(marker);
    return marker;
  }

  public Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(options);
    polylines.add(polyline);
    return polyline;
  }

  public void moveCamera(CameraUpdate update) {
  }

  public void animateCamera(CameraUpdate update) {
  }

  /** Sets the style (null for the default one); true as it is always taken. */
  public boolean setMapStyle(MapStyleOptions style) {
    return true;
  }

  /** The markers on the map, oldest first (stand-in only, for tests). */
  public List<Marker> getMarkers() {
    return Collections.unmodifiableList(new ArrayList<>(markers));
  }

  /** The lines on the map, oldest first (stand-in only, for tests). */
  public List<Polyline> getPolylines() {
    return Collections.unmodifiableList(new ArrayList<>(polylines));
  }
}
