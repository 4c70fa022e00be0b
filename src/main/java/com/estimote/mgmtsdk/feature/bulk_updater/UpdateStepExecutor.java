/*
 * Runs an ordered list of update steps against one device connection, starting each step only
 * after the previous one reports success. setConfiguration must run before executeAllSteps,
 * because it builds the steps and creates the retry policy. A failing step restarts the whole
 * sequence with a fresh connection while the policy allows it; otherwise the failure goes to the
 * caller.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.connection.protocol.DefaultRetryPolicy;
import com.estimote.mgmtsdk.connection.protocol.RetryPolicy;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Update step executor - can execute all required update steps.
 */
class UpdateStepExecutor {

  interface Callback {
    void onStepSuccess();

    void onStepFailed(DeviceConnectionException exception);

    void onAllFinished();
  }

  private LinkedList<UpdateStep> steps;
  private RetryPolicy retryPolicy;
  /**
   * A shared cursor over steps that is replaced on each attempt, so only one execution may run at
   * a time.
   */
  private Iterator<UpdateStep> iterator;
  private int retryCount;

  UpdateStepExecutor() {
    steps = new LinkedList<>();
  }

  int getSize() {
    return steps.size();
  }

  void addStep(UpdateStep updateStep) {
    steps.add(updateStep);
  }

  void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
    // The count is kept so the policy can be recreated after each successful device.
    retryPolicy = new DefaultRetryPolicy(retryCount);
  }

  void executeAllSteps(final ConfigurableDevice configurableDevice,
                       final DeviceConnectionProvider connectionProvider,
                       final UpdateStep.Callback callback) {

    // A new connection is requested on every attempt, retries included.
    final DeviceConnection connection = connectionProvider.getConnection(configurableDevice);
    iterator = steps.iterator();
    executeNextStep(connection, new Callback() {
      @Override
      public void onStepSuccess() {
        executeNextStep(connection, this);
      }

      @Override
      public void onStepFailed(DeviceConnectionException exception) {
        // The same policy object is consulted on each failed attempt until a device succeeds,
        // because it is recreated only in onAllFinished.
        if (retryPolicy.shouldTryAgain(null)) {
          executeAllSteps(configurableDevice, connectionProvider, callback);
        } else {
          callback.onFailure(exception);
        }
      }

      @Override
      public void onAllFinished() {
        // Recreating the policy on success gives the next device a fresh policy.
        retryPolicy = new DefaultRetryPolicy(retryCount);
        callback.onSuccess();
      }
    });
  }

  private void executeNextStep(final DeviceConnection connection, final Callback callback) {

    // When the iterator is exhausted the sequence is complete, so an empty step list finishes at
    // once.
    if (iterator.hasNext()) {
      UpdateStep next = iterator.next();
      next.execute(connection, new UpdateStep.Callback() {
        @Override
        public void onSuccess() {
          callback.onStepSuccess();
        }

        @Override
        public void onFailure(DeviceConnectionException exception) {
          callback.onStepFailed(exception);
        }
      });
    } else {
      callback.onAllFinished();
    }
  }

  void setConfiguration(BulkUpdaterConfiguration configuration) {
    steps.clear();
    setRetryCount(configuration.getRetryCount());
    // Steps run in this order: connect, then optional settings, then optional firmware, then
    // disconnect.
    addStep(new ConnectUpdateStep());

    if (configuration.getCustomSettingsToWrite() != null) {
      addStep(new SettingsUpdateStep(configuration.getCustomSettingsToWrite()));
    }

    if (configuration.isWithFirmwareUpdate()) {
      addStep(new FirmwareUpdateStep());
    }

    addStep(new DisconnectUpdateStep());
  }
}
