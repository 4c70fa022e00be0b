package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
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
 * draws nothing but keeps the markers, lines, style and camera position it is given, so a test can
 * read them. Camera animations end at once.
 */
public final class GoogleMap {
  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> polylines = new ArrayList<>();
  private MapStyleOptions mapStyle;
  private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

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
    float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
    cameraPosition = new CameraPosition(update.target, zoom);
  }

  public void animateCamera(CameraUpdate update) {
    moveCamera(update);
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  /** Sets the style (null for the default one); true as it is always taken. */
  public boolean setMapStyle(MapStyleOptions style) {
    mapStyle = style;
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

  /** The style last set, or null (stand-in only, for tests). */
  public MapStyleOptions getMapStyle() {
    return mapStyle;
  }
}
