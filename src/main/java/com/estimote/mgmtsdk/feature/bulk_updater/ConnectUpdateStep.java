/*
 * Opens the device connection as the first update step and turns the connection outcome into a
 * step success or failure.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;

/**
 * Connects to the device.
 */
class ConnectUpdateStep implements UpdateStep {
  @Override
  public void execute(final DeviceConnection connection, final UpdateStep.Callback callback) {
    connection.connect(new DeviceConnectionCallback() {
      @Override
      public void onConnected() {
        callback.onSuccess();
      }

      // A disconnection is not reported as a step outcome; the executor advances only on
      // onConnected or onConnectionFailed.
      @Override
      public void onDisconnected() {
        // Do nothing.
      }

      @Override
      public void onConnectionFailed(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }
}
