package com.estimote.sdk.mirror.core.connection;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;

public interface ConnectionListener {

  void onConnected();

  void onDisconnected();

  /**
   * Failures always arrive as MirrorException, never as a raw Exception.
   */
  void onFailure(MirrorException e);

  /**
   * Called when RSSI update is requested
   *
   * @param rssi Updated RSSI
   */
  void onSignalUpdate(int rssi);
}
