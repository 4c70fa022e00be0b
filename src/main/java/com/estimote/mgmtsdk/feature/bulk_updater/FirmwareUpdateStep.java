/*
 * Runs the firmware update on the open connection as an optional update step, turning its outcome
 * into a step result and ignoring progress reports.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;

/**
 * Updates the device firmware.
 */
class FirmwareUpdateStep implements UpdateStep {
  @Override
  public void execute(final DeviceConnection connection, final UpdateStep.Callback callback) {
    connection.updateDevice(new DeviceConnection.FirmwareUpdateCallback() {
      @Override
      public void onSuccess() {
        callback.onSuccess();
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        // On failure the executor skips the remaining steps, including the disconnect step, so the
        // connection is closed here if it is still open before the failure is reported.
        if (connection.isConnected()) {
          connection.close();
        }
        callback.onFailure(exception);
      }

      @Override
      public void onProgress(float progress, String message) {
      }
    });
  }
}
