package com.google.android.gms.maps;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): told when a
 * map can be used.
 */
public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
