package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in (Google Maps for Android is not served and needs the Play services app): a fragment
 * whose view is empty and whose map draws nothing (see GoogleMap). Each fragment has one map.
 */
public class SupportMapFragment extends Fragment {
  private final GoogleMap map = new GoogleMap();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public SupportMapFragment() {
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return new FrameLayout(inflater.getContext());
  }

  /** Hands the map to the callback on the main thread, after the current message. */
  public void getMapAsync(final OnMapReadyCallback callback) {
    mainHandler.post(new Runnable() {
      @Override public void run() {
        callback.onMapReady(map);
      }
    });
  }
}
