/*
 * Receives log text, distance estimates with RSSI, Beacon and level, connection errors, status
 * text, and connect and disconnect events.
 */
package com.estimote.sdk.mirror.core.connection;

import com.estimote.coresdk.recognition.packets.Beacon;

public interface StatusListener {

  void log(String message);

  void setDistance(Float distance, int rssi, Beacon bleBeacon, int distanceLevel);

  void onConnectionError(Exception exception);

  void setStatus(String texts);

  void onDisconnected();

  void onConnected();
}
