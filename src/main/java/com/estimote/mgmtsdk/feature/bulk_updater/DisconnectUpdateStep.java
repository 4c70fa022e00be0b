/*
 * Closes the device connection as the last update step.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.mgmtsdk.connection.api.DeviceConnection;

/**
 * Disconnect the connection.
 */
class DisconnectUpdateStep implements UpdateStep {
  @Override
  public void execute(final DeviceConnection connection, final Callback callback) {
    // Success is reported right after close, without waiting for any disconnection event.
    connection.close();
    callback.onSuccess();
  }
}
