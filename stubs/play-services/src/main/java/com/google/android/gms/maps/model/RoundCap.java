package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): a rounded
 * line end.
 */
public final class RoundCap extends Cap {
  public RoundCap() {
  }
}
