package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;

/**
 * How a setting stores a new value, already validated.
 */
public interface WriteHandler<T> {

  void write(ReadableDeviceSetting<T> setting, DeviceConnectionInternal connection, CloudSyncEngine cloudSyncEngine,
             T value, SettingCallback<T> callback);
}
