package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * One setting of the connected device that can be read. Results arrive on the thread that created
 * the DeviceConnection; after the connection is destroyed they are dropped.
 */
public class ReadableDeviceSetting<T> {

  public final SettingId<T> settingId;

  final DeviceConnectionInternalLink connection;
  final ReadHandler<T> readHandler;
  final boolean alwaysAvailable;

  ReadableDeviceSetting(DeviceConnectionInternalLink connection, SettingId<T> settingId, ReadHandler<T> readHandler,
                        boolean alwaysAvailable) {
    this.connection = connection;
    this.settingId = settingId;
    this.readHandler = readHandler;
    this.alwaysAvailable = alwaysAvailable;
  }

  public SettingId<T> getId() {
    return settingId;
  }

  @SuppressWarnings("unchecked")
  public void get(SettingCallback<T> callback) {
    if (!connection.isAttached()) {
      callback.onFailure(new DeviceConnectionException("Cannot read value - your DeviceConnection object was destroyed."));
      return;
    }
    if (readHandler == null) {
      callback.onFailure(new DeviceConnectionException("Setting " + settingId + " cannot be read"));
      return;
    }
    readHandler.read(this, connection.get(), connection.wrap(callback));
  }

  /**
   * True when the connected device's firmware has the setting (or the setting does not depend on
   * the device).
   */
  public boolean isAvailable() {
    return alwaysAvailable || (connection.isAttached() && connection.get().isSettingAvailable(settingId));
  }
}
