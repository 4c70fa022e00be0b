/*
 * Defines one asynchronous action on a device connection; the executor moves to the next step only
 * when a step calls onSuccess, and it stops or retries when a step calls onFailure.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;

/**
 * Represent update step.
 */
interface UpdateStep {

  void execute(DeviceConnection connection, Callback callback);

  interface Callback {
    void onSuccess();

    void onFailure(DeviceConnectionException exception);
  }
}
