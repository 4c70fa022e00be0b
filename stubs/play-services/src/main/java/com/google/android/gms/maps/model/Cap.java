package com.google.android.gms.maps.model;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): how the end
 * of a line is drawn.
 */
public class Cap {
  Cap() {
  }
}
