package com.google.android.gms.location;

/**
 * Stand-in (the fused location provider needs the Play services app): receives the location
 * updates of a FusedLocationProviderClient request.
 */
public abstract class LocationCallback {
  public void onLocationResult(LocationResult result) {
  }
}
