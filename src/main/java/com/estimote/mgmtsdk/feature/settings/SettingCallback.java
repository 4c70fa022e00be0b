package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

/**
 * Result of one setting operation: the value read or written, or why it failed.
 */
public interface SettingCallback<T> {

  void onSuccess(T value);

  void onFailure(DeviceConnectionException exception);
}
