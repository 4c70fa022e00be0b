/*
 * Contract for reading and writing the device's key-value storage as string maps. Each call
 * reports through its own callback and returns a CallbackHandler whose drop() silences the results
 * still to come.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

import java.util.Map;

/**
 * Key-value storage kept on the device.
 */
public interface StorageManager {

  CallbackHandler readStorage(ReadCallback callback);

  CallbackHandler writeStorage(Map<String, String> data, WriteCallback callback);

  interface ReadCallback {
    void onSuccess(Map<String, String> data);

    void onFailure(DeviceConnectionException exception);
  }

  interface WriteCallback {
    void onSuccess();

    void onFailure(DeviceConnectionException exception);
  }
}
