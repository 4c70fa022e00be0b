/*
 * Batches writes. set() records setting-value pairs; commit() checks that the link is attached and
 * the device is connected with a cloud sync engine. It then hands a copy of the pairs to
 * CloudSyncEngine.writeSettings together with the link-wrapped callback.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects new values of several settings and writes them together; commit reports once for all.
 */
public class SettingsEditor {

  private final DeviceConnectionInternalLink connection;
  /**
   * Insertion-ordered, so the batch keeps the order of the set() calls. Setting the same setting
   * again replaces its value but keeps its first position.
   */
  private final Map<DeviceSetting, Object> values = new LinkedHashMap<>();

  SettingsEditor(DeviceConnectionInternalLink connection) {
    this.connection = connection;
  }

  /**
   * Values are not validated here, unlike in DeviceSetting.set; they reach the engine as given.
   */
  public <T> SettingsEditor set(DeviceSetting<T> setting, T value) {
    values.put(setting, value);
    return this;
  }

  @SuppressWarnings("unchecked")
  public void commit(SettingCallback callback) {
    if (!connection.isAttached()) {
      callback.onFailure(new DeviceConnectionException("Cannot write values - your DeviceConnection object was destroyed."));
      return;
    }
    DeviceConnectionInternal internal = connection.get();
    CloudSyncEngine engine = internal.getCloudSyncEngine();
    if (!internal.isConnected() || engine == null) {
      callback.onFailure(new NotConnectedException(internal.getDevice()));
      return;
    }
    // A copy is passed so that later set() calls do not change a batch already handed over. The
    // editor keeps its values and can be committed again.
    engine.writeSettings(internal, new LinkedHashMap<>(values), connection.wrap(callback));
  }
}
