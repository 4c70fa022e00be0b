/*
 * Keeps at most one ConnectionExecutor per device id, created the first time a device is asked
 * for. Each getConnection call connects if needed and adds one use. A listener on each new
 * executor drops its map entry when the link disconnects or fails, so the next request for that
 * device builds a fresh executor. The same listener forwards signal updates to the DeviceMonitor
 * as presence reports.
 */
package com.estimote.sdk.mirror.context.internal;

import android.content.Context;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.sdk.mirror.context.predicates.DeviceObservation;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.api.MirrorConnectionProvider;

import java.util.HashMap;
import java.util.Map;

public class ConnectionManager {
  private Context context;
  /**
   * Keyed by device id; an entry lives from the first request until its connection disconnects or
   * fails.
   */
  private Map<DeviceId, ConnectionExecutor> connections = new HashMap<>();
  private final DeviceMonitor deviceMonitor;

  public ConnectionManager(Context context, DeviceMonitor deviceMonitor) {
    this.context = context;
    this.deviceMonitor = deviceMonitor;
  }

  /**
   * Example: two calls for the same device id return the same executor with a use count of 2, so
   * two non-forced disconnects are needed to close it.
   */
  public ConnectionExecutor getConnection(final DeviceObservation deviceObservation) {
    ConnectionExecutor conn = connections.get(deviceObservation.device.deviceId);
    if (conn == null) {
      conn = new ConnectionExecutor(new MirrorConnectionProvider().getContextConnection(context, deviceObservation.device));
      final ConnectionExecutor newConn = conn;
      conn.registerListener(new ConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
          connections.remove(deviceObservation.device.deviceId);
          // The listener unregisters itself so that a later event on this old executor cannot
          // remove a newer executor stored under the same id.
          newConn.unregisterListener(this);
        }

        @Override
        public void onFailure(MirrorException e) {
          connections.remove(deviceObservation.device.deviceId);
          newConn.unregisterListener(this);
        }

        @Override
        public void onSignalUpdate(int measuredPower) {
          // The measured power from a signal update is passed as the RSSI to be smoothed and
          // reported by the device monitor.
          deviceMonitor.signalPresence(deviceObservation, measuredPower);
        }
      });
      connections.put(deviceObservation.device.deviceId, conn);
    }
    // connect() does nothing when already connected, but the use count grows on every call.
    conn.connect();
    conn.use();
    return conn;
  }

  public boolean isConnected(MirrorDevice device) {
    ConnectionExecutor conn = connections.get(device.deviceId);
    // An unknown device counts as not connected.
    if (conn == null) return false;
    return conn.isConnected();
  }

  public void disconnectAll() {
    // Each forced disconnect is queued on its executor; map entries go away later, through the
    // listener's onDisconnected.
    for (ConnectionExecutor executor : connections.values()) {
      executor.disconnect(true);
    }
  }
}
