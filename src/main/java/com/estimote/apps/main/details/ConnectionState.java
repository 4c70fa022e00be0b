/*
 * Three connection states, declared in order from disconnected through connecting to connected.
 */
package com.estimote.apps.main.details;

public enum ConnectionState {
  DISCONNECTED,
  CONNECTING,
  CONNECTED,
}
