/*
 * Receives connection lifecycle events; DeviceConnection.connect adapts it through
 * ManagementSDKDeviceConnectionCallback.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface DeviceConnectionCallback {

  void onConnected();

  void onDisconnected();

  void onConnectionFailed(DeviceConnectionException exception);
}
