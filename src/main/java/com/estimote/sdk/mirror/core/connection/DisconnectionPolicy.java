/*
 * Decides from one RSSI reading per call whether to disconnect; an implementation may keep state
 * between calls.
 */
package com.estimote.sdk.mirror.core.connection;

public interface DisconnectionPolicy {
  boolean shouldDisconnect(int rssi);
}
