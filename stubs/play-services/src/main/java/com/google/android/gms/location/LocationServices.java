package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in (the fused location provider needs the Play services app): entry point of the fused
 * location client, which here reads Android's LocationManager.
 */
public final class LocationServices {
  private LocationServices() {
  }

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context);
  }
}
