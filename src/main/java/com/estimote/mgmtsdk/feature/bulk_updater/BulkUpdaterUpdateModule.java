/*
 * Drives the update of one device at a time through a device connection service. start asks the
 * provider to connect to its service, and until that asynchronous callback arrives updateDevices
 * returns without doing anything. destroy tears the service down and blocks updates again. Each
 * updateDevices call takes the first device of the list, reports its start, rebuilds the
 * executor's steps from the configuration and runs them, then reports success or failure through
 * the listener. The isUpdating and connection flags together answer isUpdatePossible, which
 * callers check before handing over the next batch.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

import java.util.List;

class BulkUpdaterUpdateModule {

  private static final boolean DBG = true;


  interface Listener {
    void onStartUpdate(ConfigurableDevice device);

    void onUpdateSuccess(ConfigurableDevice device);

    void onUpdateFailure(ConfigurableDevice device);
  }

  private final UpdateStepExecutor updateStepExecutor;
  private final DeviceConnectionProvider connectionProvider;
  /**
   * Set before the step sequence begins and cleared only in the executor's final callback, so it
   * spans the whole asynchronous run, retries included.
   */
  private boolean isUpdating;
  private boolean isConnectedToService;
  private ConfigurableDevice currentDeviceBeingUpdated;

  BulkUpdaterUpdateModule(UpdateStepExecutor updateStepExecutor,
                          DeviceConnectionProvider connectionProvider) {

    this.updateStepExecutor = updateStepExecutor;
    this.connectionProvider = connectionProvider;
  }

  void updateDevices(List<ConfigurableDevice> devicesToUpdate,
                     BulkUpdaterConfiguration configuration,
                     final Listener listener) {
    // A null or empty list, or a call made before the service connection is reported, returns
    // without changing any state or calling the listener.
    if (!isConnectedToService || devicesToUpdate == null || devicesToUpdate.isEmpty()) {
      return;
    }

    isUpdating = true;
    // Only the head of the list is handled per call; for [A, B, C] only A is updated, and B and C
    // wait for a later call.
    currentDeviceBeingUpdated = devicesToUpdate.get(0);

    L.d(DBG, "Updating device " + currentDeviceBeingUpdated.deviceId);

    listener.onStartUpdate(currentDeviceBeingUpdated);

    // The executor's step list and retry count are rebuilt on every call, so a changed
    // configuration takes effect for the next device.
    updateStepExecutor.setConfiguration(configuration);
    updateStepExecutor.executeAllSteps(
        currentDeviceBeingUpdated, connectionProvider, new UpdateStep.Callback() {
          @Override
          public void onSuccess() {
            L.d(DBG, "Updating device " + currentDeviceBeingUpdated.deviceId + " - SUCCESS");
            // The listener runs before the flag is cleared, so isUpdatePossible still reports
            // false from inside these callbacks.
            listener.onUpdateSuccess(currentDeviceBeingUpdated);
            isUpdating = false;
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            L.d(DBG, "Updating device " + currentDeviceBeingUpdated.deviceId + " - FAILURE.");

            listener.onUpdateFailure(currentDeviceBeingUpdated);
            isUpdating = false;
          }
        });
  }

  void start() {
    connectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
      @Override
      public void onConnectedToService() {
        L.d(DBG, "Connected to connection provider service.");
        // The flag flips only when the provider reports the service as ready, not when start
        // returns.
        isConnectedToService = true;
      }
    });
  }

  void destroy() {
    connectionProvider.destroy();
    isConnectedToService = false;
    L.d(DBG, "Disconnected from connection provider service.");
  }

  boolean isUpdatePossible() {
    if (isUpdating || !isConnectedToService) {
      return false;
    } else {
      return true;
    }
  }

  boolean isUpdatingDevice(DeviceId deviceId) {
    if (currentDeviceBeingUpdated == null) {
      return false;
    } else {
      return currentDeviceBeingUpdated.deviceId.equals(deviceId);
    }
  }
}
