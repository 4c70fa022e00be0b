package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (the fused location provider needs the Play services app): fuses the location
 * providers of Android's LocationManager (all but the passive one), handing on each location they
 * report as a LocationResult. Updates come at most once per fastest interval of each provider.
 */
public class FusedLocationProviderClient {
  private final Map<LocationCallback, List<LocationListener>> requests = new HashMap<>();

  private final LocationManager locationManager;

  FusedLocationProviderClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Starts the updates for the callback, replacing this client's earlier request of the same
   * callback. They arrive on the looper, or on the calling thread's looper when it is null. Needs
   * a location permission, as LocationManager does.
   */
  public void requestLocationUpdates(LocationRequest request, final LocationCallback callback,
      Looper looper) {
    removeLocationUpdates(callback);
    List<LocationListener> listeners = new ArrayList<>();
    for (String provider : locationManager.getAllProviders()) {
      if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
        continue;
      }
      LocationListener listener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
          callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override public void onProviderEnabled(String provider) {
        }

        @Override public void onProviderDisabled(String provider) {
        }
      };
      locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener,
          looper);
      listeners.add(listener);
    }
    requests.put(callback, listeners);
  }

  /** Stops the updates of the callback; nothing happens if it has none. */
  public void removeLocationUpdates(LocationCallback callback) {
    List<LocationListener> listeners = requests.remove(callback);
    if (listeners != null) {
      for (LocationListener listener : listeners) {
        locationManager.removeUpdates(listener);
      }
    }
  }
}
